/*
 * Lists reason strings and paints the row whose index equals selete_postion with the theme
 * background and white text, and every other row white with the title colour. The owner writes
 * selete_postion directly and then refreshes the list; setItems only swaps the list reference.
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
 * Cancel reasons of a queue or a booking; the reason at selete_postion is drawn selected.
 */
public class ReasonAdapter extends BaseAdapter {
    /**
     * Kept so getView can resolve colour resources.
     */
    private Context context;
    private LayoutInflater mInflater;
    private List<String> items;
    /**
     * Set by the dialog on a tap; -1 means no reason chosen.
     */
    public int selete_postion = -1;

    public ReasonAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items) {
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
            convertView = mInflater.inflate(R.layout.adapter_reason, null);
            holder.mReasonTv = (TextView) convertView.findViewById(R.id.reason_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mReasonTv.setText(items.get(position));
        // Both branches set the background and the text colour because rows are recycled. Without
        // the else branch, a row that once showed the selection would keep it after scrolling or
        // after the choice moved. With selete_postion at -1 no position matches, so every row
        // draws unselected.
        if (position == selete_postion) {
            holder.mReasonTv.setBackgroundResource(R.color.themecolor);
            holder.mReasonTv.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.mReasonTv.setBackgroundResource(R.color.white);
            holder.mReasonTv.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mReasonTv;
    }
}
