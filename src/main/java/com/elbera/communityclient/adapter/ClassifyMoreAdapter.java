/*
 * Lists an array of sub-category names, colouring the text of the row at selectItem with the theme
 * colour and the rest with the title colour; backgrounds are left to the layout. As with
 * ClassifyMainAdapter, setSelectItem does not redraw by itself, so it must be followed by
 * notifyDataSetChanged.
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
 * Second-level menu of the drop-down list: the sub-categories of the chosen main row; the
 * selected one is drawn in the theme colour.
 */
public class ClassifyMoreAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private String[] text_list;
    /**
     * -1 until a sub-category is tapped.
     */
    private int selectItem = -1;

    public ClassifyMoreAdapter(Context context, String[] text_list) {
        this.context = context;
        this.text_list = text_list;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        // A null array gives no rows; getItem returns the name string itself.
        return text_list == null ? 0 : text_list.length;
    }

    @Override
    public Object getItem(int position) {
        return text_list[position];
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
            convertView = mInflater.inflate(R.layout.adapter_classify_more, null);
            holder.mTxtTv = (TextView) convertView.findViewById(R.id.classify_more_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTxtTv.setText(text_list[position]);
        // Both branches set the colour, so a recycled row drops the highlight of the row it last
        // showed; with selectItem at -1, every row takes the title colour.
        if (position == selectItem) {
            holder.mTxtTv.setTextColor(context.getResources().getColor(R.color.themecolor));
        } else {
            holder.mTxtTv.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTxtTv;
    }
}
