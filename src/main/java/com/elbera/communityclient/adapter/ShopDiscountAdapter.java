/*
 * Shows a shop's offer and payment lines, where what each entry of infos means depends on how many
 * entries there are. With one entry it is a payment code ("1", "2" or "0") shown with the online
 * icon. With two entries, entry 0 is a discount, shown as a new-user amount when isHas.get(0) is
 * true or as plain text otherwise, and entry 1 is a payment code. With three or more, entry 0 is
 * the new-user amount, entry 1 is offer text and later entries are payment codes.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;

import java.util.List;

public class ShopDiscountAdapter extends BaseAdapter {
    /**
     * Icons by role: index 0 for the new-user discount, 1 for a general offer, 2 for online
     * payment; only indices 0 and 1 are read.
     */
    int[] imags = {R.mipmap.icon_first_order,
                   R.mipmap.icon_youhui,
                   R.mipmap.icon_online
                  };
    List<String> infos;
    /**
     * Only the first element is read, and only when infos has exactly two entries; it must be set
     * before such a list is shown.
     */
    List<Boolean> isHas;
    boolean isShow;

    public void setInfos(List<String> infos){
        this.infos = infos;
    }

    public void setIsHas(List<Boolean> isHas){
        this.isHas = isHas;
    }

    private Context context;
    private LayoutInflater mInflater;

    public ShopDiscountAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return infos == null ? 0 : infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop_discount, null);
            holder.mDiscountTv = (TextView) convertView.findViewById(R.id.discount_content);
            holder.mTipIv = (ImageView) convertView.findViewById(R.id.discount_tip_pic);
            holder.mAllLl = (LinearLayout) convertView.findViewById(R.id.all_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The meaning of a row depends on infos.size(), not on the row's value alone, so the same
        // string can be a discount or a payment code.
        if(infos.size()==1){
            // Payment codes: "1" and "2" each show one payment text and "0" shows both; any other
            // value leaves the recycled row's previous text in place.
            if (infos.get(position).equals("1")) {
                holder.mDiscountTv.setText("商家支持在线支付");
                holder.mTipIv.setImageResource(R.mipmap.icon_online);
            }else if(infos.get(position).equals("2")){
                holder.mDiscountTv.setText("货到付款");
                holder.mTipIv.setImageResource(R.mipmap.icon_online);
            }else if(infos.get(position).equals("0")){
                holder.mDiscountTv.setText("商家支持在线支付，货到付款");
                holder.mTipIv.setImageResource(R.mipmap.icon_online);

            }
        }else if(infos.size()==2){
            if(position == 0){
                // Example: infos ["10", "1"] with isHas.get(0) true shows the new-user discount of
                // 10 yuan with imags[0] in row 0, then the online-payment text in row 1; with
                // isHas.get(0) false, row 0 shows "10" as it is, with imags[1].
                if(isHas.get(0)){
                    holder.mTipIv.setImageResource(imags[0]);
                    holder.mDiscountTv.setText("新用户下单立减"+infos.get(position)+"元");

                }else {
                    holder.mTipIv.setImageResource(imags[1]);
                    holder.mDiscountTv.setText(infos.get(position));

                }
            }else if(position == 1){

                if (infos.get(position).equals("1")) {
                    holder.mDiscountTv.setText("商家支持在线支付");
                    holder.mTipIv.setImageResource(R.mipmap.icon_online);
                }
                else if(infos.get(position).equals("2")){
                    holder.mDiscountTv.setText("货到付款");
                    holder.mTipIv.setImageResource(R.mipmap.icon_online);
                }
                else if(infos.get(position).equals("0")){
                    holder.mDiscountTv.setText("商家支持在线支付，货到付款");
                    holder.mTipIv.setImageResource(R.mipmap.icon_online);
                }
            }
        }
        else {
            // Three or more entries: row 0 is always treated as a new-user amount and row 1 as
            // offer text, with no isHas check.
            if(position == 0){
                holder.mTipIv.setImageResource(imags[0]);
                holder.mDiscountTv.setText("新用户下单立减"+infos.get(position)+"元");
            }else if(position == 1){
                holder.mTipIv.setImageResource(R.mipmap.icon_youhui);
                holder.mDiscountTv.setText(infos.get(position));

            }else {
                if (infos.get(position).equals("1")) {
                    // Only payment codes "1" and "2" in this branch make all_ll visible; code "0"
                    // leaves its visibility as the layout or a recycled row left it.
                    holder.mAllLl.setVisibility(View.VISIBLE);
                    holder.mDiscountTv.setText("商家支持在线支付");
                    holder.mTipIv.setImageResource(R.mipmap.icon_online);
                }else if(infos.get(position).equals("2")){
                    holder.mAllLl.setVisibility(View.VISIBLE);
                    holder.mDiscountTv.setText("货到付款");
                    holder.mTipIv.setImageResource(R.mipmap.icon_online);
                }
                else if(infos.get(position).equals("0")){
                    holder.mDiscountTv.setText("商家支持在线支付，货到付款");
                    holder.mTipIv.setImageResource(R.mipmap.icon_online);
                }
            }

        }

        return convertView;
    }

    private final class ViewHolder {
        private TextView mDiscountTv;
        private ImageView mTipIv;
        private LinearLayout mAllLl;
    }
}
