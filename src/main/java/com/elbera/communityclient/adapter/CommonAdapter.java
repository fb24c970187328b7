/*
 * One adapter serves five kinds of row, chosen by the type passed to the constructor. Type 1 shows
 * two fixed rows for delivery time and order note, type 2 shows cart lines, type 3 shows product
 * lines, type 4 shows buyer details, and any other value shows delivery staff details. getCount
 * picks the list that matches the type. getView fills the shared adapter_common layout and shows
 * or hides the quantity, arrow and price views for each kind. The list or tips matching the type
 * have to be set before the rows are drawn.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ShopMapActivity;
import com.elbera.communityclient.model.Product;
import com.elbera.communityclient.model.ShopMenuInfos;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class CommonAdapter extends BaseAdapter {
    private Context context;
    /**
     * 1 is time and note, 2 is cart, 3 is products, 4 is buyer info; getCount treats every other
     * value as staff info.
     */
    private int type;
    List<String> buyerInfo;
    List<String> staffInfo;
    List<ShopMenuInfos> mShopCarList;
    List<Product> products;
    private LayoutInflater mInflater;
    /**
     * Type 1 reads tips[0] as the delivery time text and tips[1] as the note text, so it needs at
     * least two entries.
     */
    private String[] tips;
    private int color;
    public void setShopCarList(List<ShopMenuInfos> shopCarList) {
        mShopCarList = shopCarList;
    }
    /**
     * Carries two meanings: for type 1 it hides the delivery-time row, and for type 4 it makes the
     * address row open the map.
     */
    boolean isShow = false;
    public void setIsShow(boolean is) {
        this.isShow = is;
    }
    public void setTips(String[] tips) {
        this.tips = tips;
    }
    public void setProducts(List<Product> mProducts) {
        this.products = mProducts;
    }
    public void setBuyerInfo(List<String> buyerInfo) {
        this.buyerInfo = buyerInfo;
    }
    public void setStaffInfo(List<String> staffInfo) {
        this.staffInfo = staffInfo;
    }
    public CommonAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }
    public void setColor(int color) {
        this.color = color;
    }
    @Override
    public int getCount() {
        int number = 0;
        if (type == 1) {//配送时间
            // Always two rows for type 1, whatever data has been set.
            number = 2;
        } else if (type == 2) {//购买商品
            number = mShopCarList == null ? 0 : mShopCarList.size();
        } else if (type == 3) {//购买商品列表
            number = products == null ? 0 : products.size();
        } else if (type == 4) {//买家信息
            number = buyerInfo == null ? 0 : buyerInfo.size();
        } else {//配送信息
            number = staffInfo == null ? 0 : staffInfo.size();
        }
        return number;
    }

    @Override
    public Object getItem(int position) {
        // Type 1 returns the boxed position itself, types 2 and 3 return their list entries, and
        // every other type reads buyerInfo.
        return type == 1 ? position : type == 2 ? mShopCarList.get(position) : type == 3 ? products.get(position) : buyerInfo.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_common, null);
            holder.mTipsTv = (TextView) convertView.findViewById(R.id.common_tips);
            holder.mNumTv = (TextView) convertView.findViewById(R.id.common_number);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.common_arrow);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.common_price);
            holder.mAllLl = (LinearLayout) convertView.findViewById(R.id.common_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == 1) {//配送时间
            holder.mArrow.setVisibility(View.VISIBLE);
            holder.mNumTv.setVisibility(View.GONE);

            // Row 0 is the delivery-time row; when isShow is set its whole container is gone,
            // leaving only the note row visible.
            if (position == 0) {
                if (isShow) {
                    holder.mAllLl.setVisibility(View.GONE);
                } else {
                    holder.mAllLl.setVisibility(View.VISIBLE);
                    holder.mTipsTv.setText("送达时间");
                    // While the text still equals the prompt placeholder it is drawn in the
                    // secondary color, and once a real value is chosen it switches to the theme
                    // color; row 1 does the same with its own placeholder.
                    if (tips[0].equals("选择时间")) {
                        holder.mPriceTv.setTextColor(context.getResources().getColor(R.color.second_txt_color));
                    } else {
                        holder.mPriceTv.setTextColor(context.getResources().getColor(R.color.themecolor));
                    }
                    holder.mPriceTv.setText(tips[0]);
                }


            } else {
                holder.mAllLl.setVisibility(View.VISIBLE);
                holder.mTipsTv.setText("订单备注");
                if (tips[1].equals("添加备注")) {
                    holder.mPriceTv.setTextColor(context.getResources().getColor(R.color.second_txt_color));
                } else {
                    holder.mPriceTv.setTextColor(context.getResources().getColor(R.color.themecolor));
                }
                holder.mPriceTv.setText(tips[1]);


            }

        } else if (type == 2) {//购买商品
            // Cart lines show the quantity and hide the arrow that type 1 uses.
            holder.mNumTv.setVisibility(View.VISIBLE);
            holder.mArrow.setVisibility(View.GONE);

            holder.mTipsTv.setText(mShopCarList.get(position).title);
            holder.mNumTv.setText("x" + mShopCarList.get(position).number);
            // The line's price field is shown as stored, not multiplied by number, and formatted
            // with the "#.##" pattern.
            float total = mShopCarList.get(position).price;
            holder.mPriceTv.setText("¥" + Utils.setFormat("#.##", total + ""));
        } else if (type == 3) {
            holder.mArrow.setVisibility(View.GONE);
            Product product = products.get(position);

            holder.mTipsTv.setText(product.product_name);
            holder.mNumTv.setText("x" + product.product_number);
            holder.mPriceTv.setText("¥" + Utils.setFormat("#.##", product.product_price));

        }

        // A separate if rather than else-if, which behaves the same because type matches only one
        // branch.
        if (type == 4) {//买家信息
            holder.mNumTv.setVisibility(View.GONE);
            holder.mArrow.setVisibility(View.GONE);
            // Buyer and staff rows show only the label text, so the other three views are hidden.
            holder.mPriceTv.setVisibility(View.GONE);
            holder.mTipsTv.setTextColor(context.getResources().getColor(R.color.third_txt_color));
            // Each position has a fixed label, so buyerInfo must be ordered as contact, phone,
            // address, order time, payment method, delivery time.
            if (position == 0) {
                holder.mTipsTv.setText("联系人: " + buyerInfo.get(position));
            } else if (position == 1) {
                holder.mTipsTv.setText("联系电话: " + buyerInfo.get(position));
            } else if (position == 2) {
                holder.mTipsTv.setText("服务地址: " + buyerInfo.get(position));
                if (isShow) {
                    // The click listener is attached only when isShow is set, and it opens
                    // ShopMapActivity with the shop name and coordinates read from Global when it
                    // is clicked.
                    holder.mTipsTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShopMapActivity.class);
                            intent.putExtra("title", Global.shopName);
                            intent.putExtra("lat", Global.shop_lat);
                            intent.putExtra("lng", Global.shop_lng);
                            context.startActivity(intent);
                        }
                    });
                }
            } else if (position == 3) {
                holder.mTipsTv.setText("下单时间: " + buyerInfo.get(position));
            } else if (position == 4) {
                holder.mTipsTv.setText("支付方式: " + buyerInfo.get(position));
            } else if (position == 5) {
                holder.mTipsTv.setText("送达时间:" + buyerInfo.get(position));
            }

        }
        if (type == 5) {//配送信息
            holder.mNumTv.setVisibility(View.GONE);
            holder.mArrow.setVisibility(View.GONE);
            holder.mPriceTv.setVisibility(View.GONE);
            holder.mTipsTv.setTextColor(context.getResources().getColor(R.color.third_txt_color));
            // Position 0 is the delivery method and every later position is labelled as a phone
            // number.
            if (position == 0) {
                holder.mTipsTv.setText("配送方式:" + staffInfo.get(position));
            } else {
                holder.mTipsTv.setText("联系电话:" + staffInfo.get(position));
            }

        }

        return convertView;
    }

    /**
     * Shared by all row types; each type sets the visibility of the views it uses.
     */
    private final class ViewHolder {
        private LinearLayout mAllLl;
        private TextView mTipsTv;
        private TextView mNumTv;
        private ImageView mArrow;
        private TextView mPriceTv;
    }


}
