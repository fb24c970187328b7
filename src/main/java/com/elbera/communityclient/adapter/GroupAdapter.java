/*
 * Lists coupon codes, one row per Coupon, with a numbered label, the code with its count, and a
 * usage word chosen from the coupon's status string. The owner passes the list through setData,
 * and rows reuse a ViewHolder kept as the view's tag.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Coupon;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    /**
     * Starts empty so no rows show before setData; getCount also treats a null list as empty.
     */
    List<Coupon> quans = new ArrayList<>();
    LayoutInflater mInflater;

    public GroupAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return quans == null ? 0 : quans.size();
    }

    @Override
    public Object getItem(int position) {
        return quans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group, null);
            holder.num = (TextView) convertView.findViewById(R.id.tv_code_num);
            holder.code = (TextView) convertView.findViewById(R.id.tv_code);
            holder.use = (TextView) convertView.findViewById(R.id.tv_use);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = quans.get(position);
        // Positions below 9 get a leading zero so labels run 01 to 09 and then 10 onward: position
        // 0 shows "券码01:" and position 9 shows "券码10:".
        if (position<9) {
            holder.num.setText("券码0" + (position + 1) + ":");
        }else {
            holder.num.setText("券码" + (position + 1) + ":");
        }
        // The code and its count are shown together, so number "A1" with count 2 reads "A1   x2".
        holder.code.setText(coupon.number +"   x"+coupon.count);
        // status must be non-null; "0" shows unused, "-1" refunded, and any other value shows
        // used.
        if (coupon.status.equals("0")) {
            holder.use.setText("未使用");
        } else if (coupon.status.equals("-1")) {
            holder.use.setText("已退款");
        } else {
            holder.use.setText("已使用");
        }

        return convertView;
    }

    /**
     * Stores the list by reference without notifyDataSetChanged, so the caller has to refresh the
     * view.
     */
    public void setData(List<Coupon> quans) {
        this.quans = quans;
    }

    private final class ViewHolder {
        private TextView num, code, use;
    }
}
