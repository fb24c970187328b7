/*
 * Backs a shopping-cart list in which each row shows an item's title, price and quantity, with
 * minus and plus buttons that change the quantity in place. Each click also updates the shared
 * cart state in Global (item count, total price, package price and, on one path, the quantity map)
 * and then calls OnOrderListener.orderTips so the host screen can refresh. The caller sets
 * shopCarList plus the parallel index lists mSpecList, mSectionList and mPosList, which must line
 * up row for row, and sets number, which picks whether Global.menuList or Global.waimaiList is the
 * source of prices.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.ShopMenuInfos;
import com.elbera.communityclient.utils.Global;

import java.util.List;

/**
 * List adapter whose rows edit both their own ShopMenuInfos entries and the static totals in
 * Global, so the two stay in step only through these click handlers.
 */
public class ShopCarAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    List<ShopMenuInfos> shopCarList ;
    public OnOrderListener orderListener;
    /**
     * For each row, the index of the chosen spec inside the menu item's specs list, or -1 when the
     * row has no spec; read at the same index as shopCarList.
     */
    List<Integer> mSpecList;
    float totalprice;
    /**
     * Chooses the data source for clicks: 1 means prices come from Global.menuList using only
     * mSectionList; any other value means Global.waimaiList using mSectionList and mPosList
     * together.
     */
    int number;

    /**
     * Per-row index into Global.menuList or Global.waimaiList, depending on number.
     */
    List<Integer> mSectionList;
    /**
     * Per-row index into a waimaiList entry's menuList; read only when number is not 1.
     */
    List<Integer> mPosList;
    public void setShopCarList(List<ShopMenuInfos> shopCarList){
        this.shopCarList = shopCarList;
    }

    public void setmSpecList(List<Integer> mSpecList){
        this.mSpecList = mSpecList;
    }

    public ShopCarAdapter(Context context, OnOrderListener orderListener) {
        this.context = context;
        this.orderListener = orderListener;
        mInflater = LayoutInflater.from(context);
    }
    public void setTotalprice(float totalprice){
        this.totalprice = totalprice;
    }

    public void setNumber(int number){
        this.number = number;

    }

    public void setSectionList(List<Integer> mSectionList){
        this.mSectionList = mSectionList;
    }
    public void setPosList(List<Integer> mPosList){
        this.mPosList = mPosList;

    }
    @Override
    public int getCount() {
        // A null list gives an empty view instead of failing before data arrives.
        return shopCarList == null ? 0 : shopCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopCarList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates the row only when there is no recycled view, and keeps the child views in a
        // ViewHolder tag so later rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop_car, null);
            holder.mDishesNameTv = (TextView) convertView.findViewById(R.id.shop_dishes);
            holder.mDishesPrice = (TextView) convertView.findViewById(R.id.shop_dishes_price);
            holder.mDishesNum = (TextView) convertView.findViewById(R.id.shop_dishes_number);
            holder.mDishesSub = (ImageView) convertView.findViewById(R.id.shop_dishes_sub);
            holder.mDishesAdd = (ImageView) convertView.findViewById(R.id.shop_dishes_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mDishesNameTv.setText(shopCarList.get(position).title);
        holder.mDishesPrice.setText("¥" + String.valueOf(shopCarList.get(position).price));
        holder.mDishesNum.setText("" + shopCarList.get(position).number);


        // The row index goes in the button's tag so the click handler reads the row it was last
        // bound to, even after the view is recycled for another position.
        holder.mDishesSub.setTag(position);
        holder.mDishesSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                // A quantity of 0 stops the decrement with a toast, so counts and totals never go
                // below the row's empty state.
                if(shopCarList.get(i).number == 0){
                    Toast.makeText(context, "不能再减啦", Toast.LENGTH_SHORT).show();
                }else {
                    // Menu-list path: the price and package price are read from Global.menuList at
                    // the row's section index, and the new quantity is written to Global.maps.
                    if(number==1) {
                        shopCarList.get(i).number--;
                        Global.number--;
                        // With no spec the key in Global.maps is the product_id alone; with a spec
                        // it is product_id + "_" + spec_id, and the spec's own number and price
                        // are used instead of the item's.
                        if(mSpecList.get(i) == -1){
                            Global.totalprice-=Global.menuList.get(mSectionList.get(i)).price;

                            Global.maps.put(shopCarList.get(i).product_id,shopCarList.get(i).number);

                        }

                        else {
                            Global.menuList.get(mSectionList.get(i)).specs.get(mSpecList.get(i)).number--;

                            Global.maps.put(shopCarList.get(i).product_id+"_"+Global.menuList.get(mSectionList.get(i)).specs.get(mSpecList.get(i)).spec_id,shopCarList.get(i).number);

                            Global.totalprice-=Global.menuList.get(mSectionList.get(i)).specs.get(mSpecList.get(i)).price;

                        }

                        // The package price is taken off once per unit removed, alongside the unit
                        // price.
                        Global.package_price-=Global.menuList.get(mSectionList.get(i)).package_price;
                        holder.mDishesNum.setText("" + shopCarList.get(i).number);
                        // Tells the host to refresh its summary after Global has changed.
                        orderListener.orderTips();
                    }else {
                        shopCarList.get(i).number--;
                        Log.e("+++++++++","number1111="+Global.waimaiList.get(mSectionList.get(i)).menuList.get(mPosList.get(i)).number);
                        Global.number--;
                        if(mSpecList.get(i)==-1){

                            Global.totalprice-=Global.waimaiList.get(mSectionList.get(i)).menuList.get(mPosList.get(i)).price;
                        }else {
                            Global.waimaiList.get(mSectionList.get(i)).menuList.get(mPosList.get(i)).specs.get(mSpecList.get(i)).number--;

                            Global.totalprice-=Global.waimaiList.get(mSectionList.get(i)).menuList.get(mPosList.get(i)).specs.get(mSpecList.get(i)).price;
                        }
                        Global.package_price-=Global.waimaiList.get(mSectionList.get(i)).menuList.get(mPosList.get(i)).package_price;

                        holder.mDishesNum.setText("" +shopCarList.get(i).number);
                        orderListener.orderTips();

                    }


                }
            }
        });


        holder.mDishesAdd.setTag(position);
        holder.mDishesAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                // The most units allowed for this row: 99 when sale_type is "0", otherwise the
                // integer parsed from skus; for example skus "5" stops the plus button at a
                // quantity of 5.
                int sku;
                if(shopCarList.get(i).sale_type.equals("0")){
                    sku = 99;
                }else {
                    sku = Integer.parseInt(shopCarList.get(i).skus);
                }

                if(number==1){
                    // Reaching the limit shows a toast and changes nothing, so a row never goes
                    // past sku.
                    if(shopCarList.get(i).number == sku){
                        Toast.makeText(context, "不能再加啦", Toast.LENGTH_SHORT).show();
                    }else {
                        shopCarList.get(i).number++;
                        Global.number++;
                        if (mSpecList.get(i) == -1) {

                            // Adds one unit price to the total; with number 1, a unit price of
                            // 12.5 and a total of 30, the total becomes 42.5.
                            Global.totalprice = Global.totalprice + Global.menuList.get(mSectionList.get(i)).price;
                            Global.maps.put(Global.menuList.get(mSectionList.get(i)).product_id, shopCarList.get(i).number);
                        } else {
                            Global.menuList.get(mSectionList.get(i)).specs.get(mSpecList.get(i)).number++;
                            Global.totalprice = Global.totalprice + Global.menuList.get(mSectionList.get(i)).specs.get(mSpecList.get(i)).price;

                            Global.maps.put(shopCarList.get(i).product_id + "_" + Global.menuList.get(mSectionList.get(i)).specs.get(mSpecList.get(i)).spec_id, shopCarList.get(i).number);
                        }

                        Global.package_price = Global.package_price + Global.menuList.get(mSectionList.get(i)).package_price;
                        holder.mDishesNum.setText("" +shopCarList.get(i).number);
                        orderListener.orderTips();
                    }
                }else {
                    if(shopCarList.get(i).number == sku){
                        Toast.makeText(context, "不能再加啦", Toast.LENGTH_SHORT).show();
                    }else {
                        // Section and position indices read once and reused for each waimaiList
                        // lookup below.
                        int m = mSectionList.get(i);
                        int n = mPosList.get(i);

                        shopCarList.get(i).number++;
                        Global.number++;
                        if (mSpecList.get(i) == -1) {

                            Global.totalprice = Global.totalprice + Global.waimaiList.get(m).menuList.get(n).price;
                        } else {
                            // The spec's own counter rises with the row quantity, so both stay
                            // equal for spec rows.
                            Global.waimaiList.get(m).menuList.get(n).specs.get(mSpecList.get(i)).number++;
                            Global.totalprice = Global.totalprice + Global.waimaiList.get(m).menuList.get(n).specs.get(mSpecList.get(i)).price;
                            Log.e("+++++++++++","spec="+String.valueOf(mSpecList.get(i)));
                            Log.e("+++++++++++","m="+m);
                            Log.e("+++++++++++","n="+n);
                            Log.e("+++++++++++","number="+Global.waimaiList.get(m).menuList.get(n).specs.get(mSpecList.get(i)).number);
                        }

                        Global.package_price = Global.package_price + Global.waimaiList.get(m).menuList.get(n).package_price;

                        holder.mDishesNum.setText("" +shopCarList.get(i).number);
                        orderListener.orderTips();
                    }

                }




            }
        });


        return convertView;
    }

    private final class ViewHolder {
        private TextView mDishesNameTv;
        private TextView mDishesPrice;
        private TextView mDishesNum;
        private ImageView mDishesSub;
        private ImageView mDishesAdd;
    }

    /**
     * Callback the host implements; it is called after each successful add or subtract.
     */
    public static interface OnOrderListener {
        public void orderTips();
    }

}
