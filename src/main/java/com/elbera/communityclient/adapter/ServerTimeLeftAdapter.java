/*
 * Lists day labels and marks one chosen index: white background with theme-colour text for it, and
 * gray background with title-colour text for the rest. setData and setPosition each refresh the
 * list themselves. The chosen index starts at 0, so the first day shows as chosen before any call
 * to setPosition.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbera.communityclient.R;

import java.util.List;

/**
 * Days of the delivery-time sheet; the chosen day is drawn white with the theme colour, the
 * others gray.
 */
public class ServerTimeLeftAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<String> data;
    /**
     * Index of the chosen day. A value outside the list marks no row.
     */
    private int position;

    public ServerTimeLeftAdapter(Context context) {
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
            convertView = mInflater.inflate(R.layout.adapter_server_time_left, null);
            holder.mDayTv = (TextView) convertView.findViewById(R.id.server_time_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mDayTv.setText(data.get(position));
        // this.position is the chosen index, while the parameter of the same name is the row being
        // drawn. Every bind sets both colours so a recycled row drops the look of its earlier
        // position.
        if (position == this.position) {
            convertView.setBackgroundResource(R.color.white);
            holder.mDayTv.setTextColor(context.getResources().getColor(R.color.themecolor));
        } else {
            convertView.setBackgroundResource(R.color.gray);
            holder.mDayTv.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mDayTv;
    }
}
