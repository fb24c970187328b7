/*
 * Shows each string of the array passed to setInfos as one text row. getItem returns that string
 * and the item id is the position, so a click handler can map a row straight back to its array
 * index. Rows are recycled through a ViewHolder stored in the view's tag. setInfos does not
 * refresh the view.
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
 * One-level drop-down list (sort or filter choices), one label per row.
 */
public class DropListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] infos;

    public DropListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setInfos(String[] infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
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
            convertView = mInflater.inflate(R.layout.adapter_drop_list, null);
            holder.mInfoTv = (TextView) convertView.findViewById(R.id.drop_list_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mInfoTv.setText(infos[position]);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mInfoTv;
    }
}
