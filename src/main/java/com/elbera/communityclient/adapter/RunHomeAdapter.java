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
 * Errand kinds of the errand page: icon and title per grid cell, matched by index.
 */
public class RunHomeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] titles;
    private int[] icons;

    public RunHomeAdapter(Context context, String[] titles, int[] icons) {
        mInflater = LayoutInflater.from(context);
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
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
            convertView = mInflater.inflate(R.layout.adapter_run_home, null);
            holder.mIconIv = (ImageView) convertView.findViewById(R.id.run_home_icon);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.run_home_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mIconIv.setImageResource(icons[position]);
        holder.mTitleTv.setText(titles[position]);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIconIv;
        private TextView mTitleTv;
    }
}
