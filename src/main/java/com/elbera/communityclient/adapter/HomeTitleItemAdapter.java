/*
 * Fills the category grid from a list of Services. Each cell shows the thumb image, loaded from
 * Api.IMAGE_ADDRESS plus thumb, and the title of the element at its index. setData stores the list
 * and calls notifyDataSetChanged, so the grid redraws right away. With no list set, getCount
 * reports zero cells. getView recycles cells through the ViewHolder in each view's tag, so the two
 * findViewById lookups run only for newly inflated cells.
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
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * Category grid of the delivery home page: icon (thumb) and title per cell.
 */
public class HomeTitleItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The same Services type as the advert grid, but here both thumb and title are read.
     */
    private List<Services> cates;

    public HomeTitleItemAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Services> cates) {
        this.cates = cates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cates == null ? 0 : cates.size();
    }

    @Override
    public Object getItem(int position) {
        return cates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when there is nothing to recycle.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_home_title_item, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.home_title_pic);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.home_title_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Image and title are both set on every bind, so a recycled cell never keeps the previous
        // category's content.
        Utils.displayImage(Api.IMAGE_ADDRESS + cates.get(position).thumb, holder.mPicIv);
        holder.mTitleTv.setText(cates.get(position).title);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mTitleTv;
    }
}
