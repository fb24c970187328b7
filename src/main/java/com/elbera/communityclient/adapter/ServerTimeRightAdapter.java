/*
 * Lists time-slot labels and marks the slot at the stored index with theme-colour text and a
 * visible check image, leaving the others in title colour with the check removed. setData and
 * setPosition each trigger a refresh, so neither needs a separate notify call. The index starts at
 * 0, so the first slot is marked until setPosition changes it.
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
 * Time slots of the chosen day in the delivery-time sheet; the chosen slot shows the theme colour
 * and a check mark.
 */
public class ServerTimeRightAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<String> data;
    /**
     * Chosen slot index. It is kept when setData swaps in a new list, so it then points at the
     * same row number among the new slots.
     */
    private int position;

    public ServerTimeRightAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_server_time_right, null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.server_time_slot);
            holder.mCheckIv = (ImageView) convertView.findViewById(R.id.server_time_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTimeTv.setText(data.get(position));
        if (position == this.position) {
            holder.mTimeTv.setTextColor(context.getResources().getColor(R.color.themecolor));
            holder.mCheckIv.setVisibility(View.VISIBLE);
        } else {
            holder.mTimeTv.setTextColor(context.getResources().getColor(R.color.title_color));
            // GONE rather than INVISIBLE frees the check's space on unchosen rows. The VISIBLE
            // branch is still needed because a recycled row may arrive with its check hidden.
            holder.mCheckIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTimeTv;
        private ImageView mCheckIv;
    }
}
