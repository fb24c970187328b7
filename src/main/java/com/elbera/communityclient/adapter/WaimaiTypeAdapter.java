/*
 * Lists sub-category entries by their title and highlights the one at curPosition with
 * theme-colour text and a visible check image. The owner writes curPosition directly and then
 * refreshes. setProducts only swaps the list, so a refresh must follow it as well.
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
import com.elbera.communityclient.model.Products;

import java.util.List;

/**
 * Right-hand list of the delivery category pop-up: the sub-categories of the chosen category.
 * The row at curPosition shows the theme colour and a check mark.
 */
public class WaimaiTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The row count and the titles come from this list; a null list gives no rows.
     */
    private List<Products> products;
    /**
     * Set by the caller, which then refreshes the list; -1 marks no row.
     */
    public int curPosition = -1;

    public WaimaiTypeAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * curPosition keeps its old value here, so with a new list it marks the same row number unless
     * the owner resets it.
     */
    public void setProducts(List<Products> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_waimai_type, null);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.waimai_type_name);
            holder.mSelectedIv = (ImageView) convertView.findViewById(R.id.waimai_type_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mNameTv.setText(products.get(position).title);
        // With curPosition at -1 nothing matches and every row draws plain. Both branches set the
        // text colour and the check visibility, since a recycled row would otherwise carry the
        // highlight of the position it last showed.
        if (position == curPosition) {
            holder.mNameTv.setTextColor(context.getResources().getColor(R.color.themecolor));
            holder.mSelectedIv.setVisibility(View.VISIBLE);
        } else {
            holder.mNameTv.setTextColor(context.getResources().getColor(R.color.title_color));
            holder.mSelectedIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mNameTv;
        private ImageView mSelectedIv;
    }
}
