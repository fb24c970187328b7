/*
 * Lists the products of one points-mall order, one row per Product: the picture is loaded from
 * Api.IMAGE_ADDRESS plus product_photo, followed by the name, a price with a currency prefix, the
 * points and a count written as "x" and the number. setProducts only stores the list and does not
 * refresh the view. getCount treats a missing list as empty. getView reuses rows through the
 * ViewHolder in each row's tag.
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
import com.elbera.communityclient.model.Product;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * Products of one points-mall order: picture, name, price, points and count.
 */
public class FoundOrderDetailAdapter extends BaseAdapter {
    /**
     * Kept so getView can read a string resource; the inflater alone cannot resolve it.
     */
    private Context context;
    private LayoutInflater mInflater;
    private List<Product> products;

    public FoundOrderDetailAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setProducts(List<Product> products) {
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
            convertView = mInflater.inflate(R.layout.adapter_found_order_detail, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.found_detail_pic);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.found_detail_title);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.found_detail_price);
            holder.mJifenTv = (TextView) convertView.findViewById(R.id.found_detail_jifen);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.found_detail_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Product product = products.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + product.product_photo, holder.mPicIv);
        holder.mTitleTv.setText(product.product_name);
        // The prefix comes from a string resource and the price is appended as stored, with no
        // formatting or rounding.
        holder.mPriceTv.setText(context.getString(R.string.¥) + product.product_price);
        // Points are shown as the raw value, without a label or unit.
        holder.mJifenTv.setText(product.product_jifen);
        // The count gets an "x" prefix, so 3 reads "x3".
        holder.mNumberTv.setText("x" + product.product_number);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mTitleTv;
        private TextView mPriceTv;
        private TextView mJifenTv;
        private TextView mNumberTv;
    }
}
