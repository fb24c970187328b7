/*
 * Shows the points-mall categories plus one extra trailing cell. getCount reports the category
 * count plus one. getItem and getView both treat the position equal to items.size() as that extra
 * cell. For it, getItem returns null and getView draws the platform "more" icon with the label 全部.
 * Every other position shows the category icon, loaded from Api.IMAGE_ADDRESS plus icon, and its
 * title. With no list set, the grid is empty rather than a lone extra cell.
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
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * Category grid of the points mall: icon and title per category, then one last "all" cell.
 */
public class MallTitleAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Services> items;

    public MallTitleAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<Services> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // One cell more than the categories, for "all".
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // With 4 categories, positions 0 to 3 return them and position 4 returns null, so a click
        // handler can detect the extra cell by a null item.
        return position == items.size() ? null : items.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_mall_title, null);
            holder.mIconIv = (ImageView) convertView.findViewById(R.id.mall_title_icon);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.mall_title_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Checked on every bind because a recycled cell may have shown a category before, so both
        // its icon and its title are overwritten in either branch.
        if (position == items.size()) {
            // A platform drawable set directly, not an image loaded from the server.
            holder.mIconIv.setImageResource(android.R.drawable.ic_menu_more);
            holder.mTitleTv.setText("全部");
        } else {
            Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).icon, holder.mIconIv);
            holder.mTitleTv.setText(items.get(position).title);
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIconIv;
        private TextView mTitleTv;
    }
}
