/*
 * Builds menu rows from two parallel arrays: the labels given to the constructor and the drawable
 * ids given to setImages. getCount follows only the label array, and getView reads the image at
 * the same index. For that reason setImages must be called before the list draws, with at least as
 * many ids as there are labels.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * Menu rows of the mine page: icon and label, matched by index.
 */
public class FunctionListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] infos;
    /**
     * Drawable resource ids, matched to infos by index.
     */
    private int[] images;

    public FunctionListAdapter(Context context, String[] infos) {
        mInflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.length;
    }

    @Override
    public Object getItem(int position) {
        return infos[position];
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
            convertView = mInflater.inflate(R.layout.adapter_function_list, null);
            holder.mIconIv = (ImageView) convertView.findViewById(R.id.function_icon);
            holder.mInfoTv = (TextView) convertView.findViewById(R.id.function_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // setImageResource takes a resource id, not an address, so these icons come from the app's
        // drawables rather than from Utils.displayImage.
        holder.mIconIv.setImageResource(images[position]);
        holder.mInfoTv.setText(infos[position]);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIconIv;
        private TextView mInfoTv;
    }
}
