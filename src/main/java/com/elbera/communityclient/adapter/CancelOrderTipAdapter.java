/*
 * Adapts a list of reason strings given through setData and draws the row whose index equals the
 * stored position in the theme colour with white text. setPosition and setData both call
 * notifyDataSetChanged, so the grid redraws with the new selection or list.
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
 * Grid of preset cancel reasons; the tapped reason is drawn highlighted.
 */
public class CancelOrderTipAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<String> data;
    /**
     * -1 means no reason picked yet.
     */
    private int position = -1;

    public CancelOrderTipAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Any index is accepted; one outside the rows, such as -1, leaves every row unhighlighted.
     */
    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData is called, the grid is simply empty.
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
            convertView = mInflater.inflate(R.layout.adapter_cancel_order_tip, null);
            holder.mTipTv = (TextView) convertView.findViewById(R.id.cancel_tip_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTipTv.setText(data.get(position));
        // this.position is the selected index; the plain position is the row being drawn, which
        // shadows the field.
        if (position == this.position) {
            holder.mTipTv.setBackgroundResource(R.color.themecolor);
            holder.mTipTv.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Both branches set the background and text colour because a recycled row may still
            // carry the highlight from another position.
            holder.mTipTv.setBackgroundResource(R.color.white);
            holder.mTipTv.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTipTv;
    }
}
