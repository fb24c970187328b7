/*
 * Renders a list of Data items as rows of the adapter_group_goods layout, each showing a photo,
 * title, price, market price and sales count. setItems hands over the list that getCount, getItem
 * and getView read, and until it is called the adapter reports zero rows. getView inflates a row
 * only when no recycled view is given and caches its child views in a ViewHolder tag, so a reused
 * row only rebinds its image and text.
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
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class GroupGoodsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    List<Data> items;

    List<Detail> other;
    int type;

    public GroupGoodsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

    } public void setItems(List<Data> storeList) {
        // Stores the caller's list reference itself, so later changes to that list show up only
        // after notifyDataSetChanged asks the list view to redraw.
        items = storeList;

    }



    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to a list view before
        // setItems runs.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id belongs to a slot rather than to an item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflated without a parent, so the inflater does not apply the layout_ attributes of
            // the row's root view.
            convertView = mInflater.inflate(R.layout.adapter_group_goods, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.group_pic);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.group_name);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.group_price);
            holder.mMarketPriceTv = (TextView) convertView.findViewById(R.id.group_market_price);
            holder.mSalesTv = (TextView) convertView.findViewById(R.id.group_sales);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image URL is Api.IMAGE_ADDRESS followed by the item's photo path.
        Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).photo, holder.mPicIv);
        holder.mNameTv.setText(items.get(position).title);
        holder.mPriceTv.setText("¥" + items.get(position).price);
        holder.mMarketPriceTv.setText("门市价：¥" + items.get(position).market_price);
        holder.mSalesTv.setText("已售" + items.get(position).sales);

        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mNameTv;
        private TextView mPriceTv;
        private TextView mMarketPriceTv;
        private TextView mSalesTv;

    }
}
