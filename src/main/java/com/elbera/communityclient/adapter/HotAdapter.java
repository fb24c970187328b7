/*
 * Shows each hot search word of the array passed to setData in one grid cell. setData calls
 * notifyDataSetChanged, so the grid redraws when new words arrive. getItem returns the word itself
 * and the item id is its index. Cells are recycled through the ViewHolder stored in each view's
 * tag.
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
 * Hot search words, one per grid cell.
 */
public class HotAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] data;

    public HotAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(String[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as zero cells.
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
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
            convertView = mInflater.inflate(R.layout.adapter_hot, null);
            holder.mHotTv = (TextView) convertView.findViewById(R.id.hot_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The word is shown as given, with no trimming or formatting.
        holder.mHotTv.setText(data[position]);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mHotTv;
    }
}
