/*
 * Shows the given time strings one per row, in list order. The list is fixed at construction
 * because there is no setter, and a null list gives no rows.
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
 * Delivery time slots: the "as soon as possible" entry first, then "HH:mm-HH:mm" ranges.
 */
public class TimeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> times;

    public TimeAdapter(Context context, List<String> times) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, so entries the caller adds to it appear once the adapter
        // is told the data changed.
        this.times = times;
    }

    @Override
    public int getCount() {
        return times == null ? 0 : times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_time, null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_slot_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row does not keep the slot text of its earlier position.
        holder.mTimeTv.setText(times.get(position));
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTimeTv;
    }
}
