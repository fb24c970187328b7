/*
 * Supplies one text row for each string in infos and reuses recycled rows through a holder kept in
 * the view tag.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * Waiting-time choices of the pay dialog, one label per row.
 */
public class PayTimeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] infos;

    public PayTimeAdapter(Context context, String[] infos) {
        mInflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null array gives no rows, so the list shows nothing.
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
            // Only a fresh row is inflated and searched for its text view. The holder saved in its
            // tag lets later recycled rows skip findViewById.
            convertView = mInflater.inflate(R.layout.adapter_pay_time, null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.pay_time_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label is set on every bind because a recycled row still shows the text of the
        // position it held before.
        holder.mTimeTv.setText(infos[position]);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTimeTv;
    }
}
