/*
 * Lists the items in a shopping cart, each with a name, price, quantity and minus and plus
 * buttons. Each button changes the item's quantity in the shared list, adjusts the running totals
 * totalnumber and totalprice by one unit and one unit price, and reports the new state through
 * OnOrderListener.orderTips. The totals start at zero unless the caller sets them, and a listener
 * must be set before a button is tapped.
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
import com.elbera.communityclient.model.ShopMenuInfos;

import java.util.List;

public class ShowShopCarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    List<ShopMenuInfos> shopCarList;
    /**
     * Running totals that change by one item and one unit price per tap. They are public so the
     * caller can seed them to match the list.
     */
    public int totalnumber;
    public float totalprice;
    /**
     * Called on each successful plus or minus tap without a null check, so it must be set before
     * any tap.
     */
    public OnOrderListener orderListener;

    public interface OnOrderListener {
        /**
         * Receives the spec id, or "none" for items without specs, then the item's new quantity,
         * the total item count and the total price.
         */
        public void orderTips(String num, int dishesNumber, int totalNumber, float totalPrice);
    }


    public ShowShopCarAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOrderListener(OnOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * Stores the list without refreshing, so the caller decides when the list view redraws.
     */
    public void setShopCarList(List<ShopMenuInfos> shopCarList) {
        this.shopCarList = shopCarList;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no getView call reaches it.
        return shopCarList == null ? 0 : shopCarList.size();
    }

    @Override
    public Object getItem(int i) {
        return shopCarList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view reuses the holder kept in its tag, and a new view is inflated and looked
        // up once.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_shop_car, null);
            holder.mDishesNameTv = (TextView) view.findViewById(R.id.shop_dishes);
            holder.mDishesPrice = (TextView) view.findViewById(R.id.shop_dishes_price);
            holder.mDishesNum = (TextView) view.findViewById(R.id.shop_dishes_number);
            holder.mDishesSub = (ImageView) view.findViewById(R.id.shop_dishes_sub);
            holder.mDishesAdd = (ImageView) view.findViewById(R.id.shop_dishes_add);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mDishesNameTv.setText(shopCarList.get(i).title);
        holder.mDishesPrice.setText("¥" + shopCarList.get(i).price);
        holder.mDishesNum.setText("" + shopCarList.get(i).number);

        // holder is assigned in two branches, so it is not effectively final. This final copy lets
        // the anonymous listeners use it.
        final ViewHolder viewHolder = holder;

        // At zero a toast is shown and nothing changes. Otherwise the quantity and total count
        // drop by one and the price drops by one unit, so 30.0 minus 12.5 gives 17.5.
        holder.mDishesSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shopCarList.get(i).number == 0) {
                    Toast.makeText(context, "不能再减啦", Toast.LENGTH_SHORT).show();
                } else {
                    shopCarList.get(i).number -= 1;
                    totalnumber -= 1;
                    viewHolder.mDishesNum.setText("" + shopCarList.get(i).number);
                    // An item with is_spec "1" and at least one spec reports its spec_id. Every
                    // other item reports "none". Both branches change the price the same way.
                    if (shopCarList.get(i).is_spec.equals("1") && shopCarList.get(i).specs.size() > 0) {
                        totalprice = totalprice - shopCarList.get(i).price;
                        orderListener.orderTips(shopCarList.get(i).spec_id, shopCarList.get(i).number, totalnumber, totalprice);
                    } else {
                        totalprice = totalprice - shopCarList.get(i).price;
                        orderListener.orderTips("none", shopCarList.get(i).number, totalnumber, totalprice);
                    }
                }
            }
        });

        holder.mDishesAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When sale_type is "1", the cap comes from parsing skus, so "5" stops the count
                // at 5. Any other sale type caps the count at 99.
                int sku;
                if (shopCarList.get(i).sale_type.equals("1")) {
                    sku = Integer.parseInt(shopCarList.get(i).skus);
                } else {
                    sku = 99;
                }
                if (shopCarList.get(i).number == sku) {
                    Toast.makeText(context, "不能再加啦", Toast.LENGTH_SHORT).show();
                } else {
                    shopCarList.get(i).number += 1;
                    totalnumber += 1;
                    viewHolder.mDishesNum.setText("" + shopCarList.get(i).number);
                    if (shopCarList.get(i).is_spec.equals("1") && shopCarList.get(i).specs.size() > 0) {
                        totalprice = totalprice + shopCarList.get(i).price;
                        orderListener.orderTips(shopCarList.get(i).spec_id, shopCarList.get(i).number, totalnumber, totalprice);
                    } else {
                        totalprice = totalprice + shopCarList.get(i).price;
                        orderListener.orderTips("none", shopCarList.get(i).number, totalnumber, totalprice);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Caches each cart row's views so that rebinding a recycled row needs no lookups.
     */
    private final class ViewHolder {
        private TextView mDishesNameTv,
                mDishesPrice,
                mDishesNum;

        private ImageView mDishesSub,
                mDishesAdd;
    }
}
