/*
 * Renders one exchange record per row from the datas list held by BaseAdp, casting each entry to
 * Data. Each row shows the name of the first product in product_list, the points as a negative
 * amount, and the record's dateline formatted through Utils.convertDate.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

/**
 * Exchange records of the points mall: product, points spent and date.
 */
public class RecordAdapter extends BaseAdp {
    private LayoutInflater mInflater;

    public RecordAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_record, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.record_title);
            holder.mPointsTv = (TextView) convertView.findViewById(R.id.record_points);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.record_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data item = (Data) datas.get(position);
        // Only the first product is shown, so product_list must hold at least one entry for every
        // record.
        holder.mTitleTv.setText(item.product_list.get(0).product_name);
        // For example, a jifen of 50 reads as "-50积分".
        holder.mPointsTv.setText("-" + item.jifen + "积分");
        // The pattern gives year-month-day, then hours and minutes in 24-hour form.
        holder.mTimeTv.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mPointsTv;
        private TextView mTimeTv;
    }
}
