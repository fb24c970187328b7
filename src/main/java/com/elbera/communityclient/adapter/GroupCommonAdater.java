/*
 * Shows the fields of a group-buy order as label and value rows. The caller passes only the
 * values, and getView pairs each position with the label at the same index. Position 3 gets a unit
 * after it and position 4 a currency sign before it. getCount follows the value list, so that list
 * is expected to hold at most five entries in the label order. setData does not refresh the view.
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
 * Order information of a group-buying order. The values come by fixed position: order number,
 * phone, pay time, quantity, total price; each gets its label.
 */
public class GroupCommonAdater extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> data;
    /**
     * The index here must match the value's index in data. Reordering these strings without
     * reordering the values mislabels rows and moves the unit and sign that getView adds at
     * positions 3 and 4.
     */
    private String[] labels = {"订单号:", "手机号:", "付款时间:", "数量:", "总价:"};

    public GroupCommonAdater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        this.data = data;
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
            convertView = mInflater.inflate(R.layout.adapter_group_common, null);
            holder.mLabelTv = (TextView) convertView.findViewById(R.id.group_common_label);
            holder.mValueTv = (TextView) convertView.findViewById(R.id.group_common_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mLabelTv.setText(labels[position]);
        // The quantity gets its unit and the total its currency sign.
        if (position == 3) {
            // A quantity of 2 reads "2份".
            holder.mValueTv.setText(data.get(position) + "份");
        } else if (position == 4) {
            // A total of 58 reads "￥58".
            holder.mValueTv.setText("￥" + data.get(position));
        } else {
            holder.mValueTv.setText(data.get(position));
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mLabelTv;
        private TextView mValueTv;
    }
}
