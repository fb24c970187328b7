/*
 * Lists map search results, each row showing a PoiItem's title and its snippet. setItem only swaps
 * the list reference, so the caller refreshes the view afterwards. A null list yields no rows.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.elbera.communityclient.R;

import java.util.List;

/**
 * Places found by a map search: name and address per row.
 */
public class PointAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, so changes the caller makes to this list appear at the next refresh.
     */
    private List<PoiItem> items;

    public PointAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItem(List<PoiItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.adapter_point, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.point_title);
            holder.mSnippetTv = (TextView) convertView.findViewById(R.id.point_snippet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both text fields are set on every bind, since a recycled row would otherwise keep the
        // name and address of an earlier place.
        PoiItem item = items.get(position);
        holder.mTitleTv.setText(item.getTitle());
        holder.mSnippetTv.setText(item.getSnippet());
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mSnippetTv;
    }
}
