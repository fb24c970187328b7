/*
 * Binds goods rows from the inherited data list. Each row shows a photo loaded from
 * Api.IMAGE_ADDRESS plus the item's photo path, the title, the price and market price with
 * currency labels, and the sale count. Inflated views are cached in a ViewHolder tag, so recycled
 * rows reuse them.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class CashAdapter extends BaseAdp {
    public CashAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new CashAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group_goods, null);
            holder.mPicIv = convertView.findViewById(R.id.group_pic);
            holder.mNameTv = convertView.findViewById(R.id.group_name);
            holder.mPriceTv = convertView.findViewById(R.id.group_price);
            holder.mMarketPriceTv = convertView.findViewById(R.id.group_market_price);
            holder.mSalesTv = convertView.findViewById(R.id.group_sales);
            convertView.setTag(holder);
        } else {
            holder = (CashAdapter.ViewHolder) convertView.getTag();
        }

        // Each element from getDatas() is cast to Data, so every element must be a Data or the
        // cast throws ClassCastException.
        Data data = (Data) getDatas().get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + data.photo, holder.mPicIv);
        holder.mNameTv.setText(data.title);
        // Values are concatenated as they are, so a null price prints as the text null after the
        // label.
        holder.mPriceTv.setText("¥" + data.price);
        holder.mMarketPriceTv.setText("门市价：¥" + data.market_price);
        holder.mSalesTv.setText("已售" + data.sale_count);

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
