/*
 * Shows the title of each Data in the given list as one text row, using a view holder so recycled
 * rows skip the view lookup.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;

import java.util.List;

/**
 * Community names of the current city, one per row.
 */
public class ChooseXiaoQuNameAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Data> items;

    public ChooseXiaoQuNameAdapter(Context context, List<Data> items) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied, so the caller can change it and then call
        // notifyDataSetChanged to update the rows.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the whole Data, so a click handler can read more than the title.
        return items.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_choose_xiaoqu_name, null);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.xiaoqu_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mNameTv.setText(items.get(position).title);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mNameTv;
    }
}
