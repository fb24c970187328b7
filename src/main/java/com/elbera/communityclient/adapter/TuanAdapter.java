/*
 * Lists the child deals of a detail entry, each with a photo, title, price, original price and
 * sales count. The list is set by reference through setChildrens. getView binds one entry per row,
 * reuses views through a holder stored as the tag, and marks the first row with a tip icon.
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
import com.elbera.communityclient.model.DetialChildrens;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class TuanAdapter extends BaseAdapter {

    List<DetialChildrens> childrens;
    private LayoutInflater mInflater;
    Context context;

    public TuanAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list without notifying, so the caller has to refresh the list view.
     */
    public void setChildrens(List<DetialChildrens> childrens) {
        this.childrens = childrens;
    }


    @Override
    public int getCount() {
        return childrens == null ? 0 : childrens.size();
    }

    @Override
    public Object getItem(int position) {
        return childrens.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_tuan, null);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.tuan_title);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.tuan_price);
            holder.mSalesTv = (TextView) convertView.findViewById(R.id.tuan_sales);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.tuan_pic);
            holder.mTipIv = (ImageView) convertView.findViewById(R.id.tuan_tip);
            holder.mMarketPriceTv = (TextView) convertView.findViewById(R.id.tuan_market_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the tip icon. Other rows use INVISIBLE rather than GONE, so
        // they keep the icon's space and their content lines up.
        if (position == 0)
            holder.mTipIv.setVisibility(View.VISIBLE);
        else holder.mTipIv.setVisibility(View.INVISIBLE);

        holder.mTitleTv.setText(childrens.get(position).title);
        holder.mPriceTv.setText("¥" + childrens.get(position).price);
        // The photo path is appended to the image base address.
        Utils.displayImage(Api.IMAGE_ADDRESS + childrens.get(position).photo, holder.mPicIv);
        holder.mMarketPriceTv.setText("原价：" + childrens.get(position).market_price);

        // With no virtual sales, the raw sales text is shown. Otherwise both fields are parsed as
        // integers and summed; for example, sales "12" and virtual sales "30" show 42 after the
        // sold prefix. A non-integer value in either field makes Integer.parseInt throw
        // NumberFormatException.
        if (Utils.isEmpty(childrens.get(position).virtual_sales))
            holder.mSalesTv.setText("已售" + childrens.get(position).sales);
        else {
            holder.mSalesTv.setText("已售" + (Integer.parseInt(childrens.get(position).sales) + Integer.parseInt(childrens.get(position).virtual_sales)));
        }


        return convertView;
    }


    private final class ViewHolder {
        private TextView mTitleTv;
        private TextView mPriceTv;
        private TextView mSalesTv;
        private ImageView mPicIv;
        private ImageView mTipIv;
        private TextView mMarketPriceTv;
    }

}
