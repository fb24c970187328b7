/*
 * Lists point-exchange products with their title, price, point cost, stock, photo and the count
 * chosen so far, plus minus and plus buttons. Each button tap changes the item's number field and
 * the shared totals in Global (found_number, found_totalprice, found_jifen and found_maps keyed by
 * product_id), then calls OnGoodsListener.orderTips. A plus tap that adds an item passes a fresh
 * ball image and the button's window position. A minus tap passes nulls. setProductList must be
 * called before any rows appear.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * 积分兑换的适配器
 */
public class FoundAdapter extends BaseAdapter {
    /**
     * Used for string lookups, toasts and building the animation image.
     */
    Context context;
    private OnGoodsListener goodsListener;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list object itself, so the number changes made here are visible through
     * the caller's list too.
     */
    List<PointItems> productList;

    public FoundAdapter(Context context, OnGoodsListener goodsListener) {
        this.context = context;
        this.goodsListener = goodsListener;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the list; the caller has to trigger a redraw.
     */
    public void setProductList(List<PointItems> products) {
        this.productList = products;
    }

    @Override
    public int getCount() {
        return productList == null ? 0 : productList.size();
    }

    @Override
    public Object getItem(int i) {
        return productList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(
                    R.layout.adapter_found_commit, null);

            holder.mPicIv = (ImageView) convertView
                    .findViewById(R.id.found_pic_iv);
            holder.mNameTv = (TextView) convertView
                    .findViewById(R.id.found_name_tv);
            holder.mPointTv = (TextView) convertView
                    .findViewById(R.id.found_point_tv);
            holder.mPriceTv = (TextView) convertView
                    .findViewById(R.id.found_price_tv);
            holder.mSubIv = (ImageView) convertView
                    .findViewById(R.id.found_sub_iv);
            holder.mAddIv = (ImageView) convertView
                    .findViewById(R.id.found_add_iv);
            holder.mNumberTv = (TextView) convertView
                    .findViewById(R.id.found_number_tv);
            holder.mAmountTv = (TextView) convertView
                    .findViewById(R.id.found_amount_tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mNameTv.setText(productList.get(i).title);
        // The price is prefixed with the currency string resource.
        holder.mPriceTv.setText(context.getString(R.string.¥) + productList.get(i).price);
        // Concatenating with "" turns the int into text; passing the int to setText would make
        // Android look it up as a string resource id.
        holder.mPointTv.setText("" + productList.get(i).jifen);
        // sku is shown as the stock amount and is parsed as an integer on plus taps, so it must be
        // a numeric string.
        holder.mAmountTv.setText(productList.get(i).sku);
        Utils.displayImage(Api.IMAGE_ADDRESS + productList.get(i).photo, holder.mPicIv);
        holder.mNumberTv.setText(productList.get(i).number + "");

        holder.mSubIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At zero only a toast is shown and 0 is recorded in the map. Otherwise, for
                // number 2, price 5 and jifen 10, the item drops to 1, the total price falls by 5
                // and the points by 10.
                if (productList.get(i).number == 0) {
                    Toast.makeText(context, R.string.不能再减啦, Toast.LENGTH_SHORT).show();
                    Global.found_maps.put(productList.get(i).product_id, 0);
                } else {
                    Global.found_number--;
                    productList.get(i).number--;
                    Global.found_maps.put(productList.get(i).product_id, productList.get(i).number);
                    Global.found_totalprice -= productList.get(i).price;
                    Global.found_jifen -= productList.get(i).jifen;
                    holder.mNumberTv.setText(productList.get(i).number + "");
                }
                // Called with nulls on every minus tap, including one at zero, so the listener can
                // refresh its totals without animating.
                goodsListener.orderTips(null, null);
            }
        });

        holder.mAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set when the limit is reached so the fly-in animation is skipped.
                boolean isStop = false;
                String amountStr = productList.get(i).sku;
                // Integer.parseInt throws NumberFormatException if sku is not a whole number.
                int amount = Integer.parseInt(amountStr);
                // The count is capped at 99 even when stock is higher; for example, sku "150"
                // gives a limit of 99.
                if (amount > 99) {
                    amount = 99;
                }
                if (amount == 0) {
                    amount = 0;
                }
                //不能再加了
                if (productList.get(i).number == amount) {

                    // At the limit, one message is shown when the 99 cap was hit and the stock
                    // message otherwise. For example, with sku "3" and number 3, the stock message
                    // is shown.
                    if (amount == 99) {
                        ToastUtil.show(context, context.getString(R.string.不能再加啦));
                    } else {
                        ToastUtil.show(context, context.getString(R.string.库存不足));
                    }

                    isStop = true;
                    Global.found_maps.put(productList.get(i).product_id,
                            amount);

                } else {
                    // One more unit: the item count, the map entry, the total price, the total
                    // count and the point total all rise together.
                    productList.get(i).number++;
                    Global.found_maps.put(productList.get(i).product_id,
                            productList.get(i).number);
                    Global.found_totalprice += productList.get(i).price;
                    Global.found_number++;
                    Global.found_jifen += productList.get(i).jifen;
                    holder.mNumberTv.setText(productList.get(i).number + "");
                }

                if (!isStop) {
                    // The plus button's window coordinates go to the listener with a ball image so
                    // it can animate from the tapped button.
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.mipmap.icon_ball_anim);
                    goodsListener.orderTips(imageView, location);
                }

            }

        });

        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv, mSubIv, mAddIv;
        private TextView mNameTv, mPointTv, mNumberTv, mPriceTv, mAmountTv;
    }

    /**
     * Told after each minus or plus tap. The image and location are both null for minus taps and
     * both set for a plus tap that added an item.
     */
    public interface OnGoodsListener {
        void orderTips(ImageView imageView, int[] location);
    }
}
