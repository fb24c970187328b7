/*
 * Supplies complaint reasons to a list, one CheckedTextView row for each string of the array
 * passed to setData. The adapter holds no selection state; the checked mark follows the list's own
 * checked position. setData does not refresh the view, so it should run before the adapter is
 * attached, or be followed by notifyDataSetChanged.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elbera.communityclient.R;

/**
 * Complaint reasons for a single-choice list; each row is checkable, so the list's own choice
 * mode draws the picked one.
 */
public class ComplainAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] data;

    public ComplainAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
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
            convertView = mInflater.inflate(R.layout.adapter_complain, null);
            holder.mReasonTv = (CheckedTextView) convertView.findViewById(R.id.complain_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the text is bound here; the checked state is applied by the list, not by the
        // adapter.
        holder.mReasonTv.setText(data[position]);
        return convertView;
    }

    private final class ViewHolder {
        private CheckedTextView mReasonTv;
    }
}
