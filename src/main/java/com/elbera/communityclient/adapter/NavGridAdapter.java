/*
 * Feeds a grid with one cell per title, each showing the drawable resource at the same index of
 * images beside its title. The grid calls getCount, then getView for each visible position, and
 * hands back earlier cells as convertView so they can be filled again.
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

import java.util.List;

/**
 * Navigation grid of the community home page: icon and title per cell, matched by index.
 */
public class NavGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int[] images;
    private List<String> titles;

    public NavGridAdapter(Context context, int[] images, List<String> titles) {
        mInflater = LayoutInflater.from(context);
        this.images = images;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The cell count comes from titles only, so images must hold at least as many entries as
        // titles. A null titles list gives an empty grid.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already carries its holder in its tag, so the findViewById lookups run
        // only once for each inflated cell.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_nav_grid, null);
            holder.mImgIv = (ImageView) convertView.findViewById(R.id.nav_grid_img);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.nav_grid_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mImgIv.setImageResource(images[position]);
        holder.mTitleTv.setText(titles.get(position));
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mImgIv;
        private TextView mTitleTv;
    }
}
