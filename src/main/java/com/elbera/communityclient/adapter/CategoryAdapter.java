/*
 * Binds two parallel arrays, drawable ids and titles, to inflated cells, one per title. The row
 * count comes from titles, so icons must hold at least as many entries. The protected constructor
 * lets a subclass reuse the binding with its own layout, while the public one uses
 * adapter_category.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * First order-category menu (group buying, discount, delivery): icon and title per row.
 * icons and titles are matched by index.
 */
public class CategoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int[] icons;
    private String[] titles;
    private int layout;

    public CategoryAdapter(Context context, int[] icons, String[] titles) {
        this(context, icons, titles, R.layout.adapter_category);
    }

    /**
     * The same icon-and-title cells in another layout, which holds category_icon and category_title.
     */
    protected CategoryAdapter(Context context, int[] icons, String[] titles, int layout) {
        mInflater = LayoutInflater.from(context);
        this.icons = icons;
        this.titles = titles;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // A null titles array gives an empty menu; icons is only read in getView.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the title text, and the id is just the position.
        return titles[position];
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
            convertView = mInflater.inflate(layout, null);
            holder.mIconIv = (ImageView) convertView.findViewById(R.id.category_icon);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.category_title);
            // The holder caches the two views found when the cell was first inflated, so recycled
            // cells skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mIconIv.setImageResource(icons[position]);
        holder.mTitleTv.setText(titles[position]);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIconIv;
        private TextView mTitleTv;
    }
}
