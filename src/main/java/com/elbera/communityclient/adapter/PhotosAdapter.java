/*
 * Shows one image per photo record, loading each from Api.IMAGE_ADDRESS joined with the record's
 * photo field. setPhotos stores the list without refreshing the view, so notifyDataSetChanged has
 * to follow it before the grid changes. A null list gives an empty grid.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Photos;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * Photos of a review or an order, one image per grid cell.
 */
public class PhotosAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Photos> photos;

    public PhotosAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setPhotos(List<Photos> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_photos, null);
            holder.mPhotoIv = (ImageView) convertView.findViewById(R.id.photos_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The stored path is relative and is appended with no separator: a photo value of
        // "a/b.jpg" is loaded from Api.IMAGE_ADDRESS followed directly by "a/b.jpg".
        Utils.displayImage(Api.IMAGE_ADDRESS + photos.get(position).photo, holder.mPhotoIv);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPhotoIv;
    }
}
