/*
 * Binds shop rows for a list: name, rating, monthly sales, delivery time and fee, distance, logo
 * and a set of promotion labels built from each shop's activity_list. Rows are recycled through a
 * ViewHolder held in the view tag, so every bind must set each view's state, including hiding
 * labels a previous shop turned on. Whether a shop's promotion area is collapsed lives in the
 * selected map keyed by shop_id rather than in the row, so it survives recycling. Tapping the
 * toggle flips that entry and calls notifyDataSetChanged to rebind all rows.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.HashMap;

public class ShopAdapter extends BaseAdp {

    private LayoutInflater mInflater;
    protected Context context;
    /**
     * Maps shop_id to a collapsed flag, and a missing key counts as expanded. Entries are only
     * added or flipped here, never removed.
     */
    private HashMap<String,Boolean> selected=new HashMap<>();
    /**
     * Keeps its own inflater and context, built from the same context passed to BaseAdp.
     */
    public ShopAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop_item, null);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.llShopInfo = (LinearLayout) convertView.findViewById(R.id.ll_shopInfo);  //整个item
            holder.ivShopLogo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.shopStar = (RatingBar) convertView.findViewById(R.id.shop_star);
            holder.tvSaleNum = (TextView) convertView.findViewById(R.id.tv_sale_num);
            holder.tvFreightTime = (TextView) convertView.findViewById(R.id.tv_freight_time);
            holder.tvFreight = (TextView) convertView.findViewById(R.id.tv_freight);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.rlAllHuodong = (RelativeLayout) convertView.findViewById(R.id.rl_all_huodong);
            holder.llAllHuodong = (LinearLayout) convertView.findViewById(R.id.ll_all_huodong);
            holder.tvShou = (TextView) convertView.findViewById(R.id.tv_shou);
            holder.tvJian = (TextView) convertView.findViewById(R.id.tv_jian);
            holder.tvQuan = (TextView) convertView.findViewById(R.id.tv_quan);
            holder.tvZhe = (TextView) convertView.findViewById(R.id.tv_zhe);
            holder.tvFu = (TextView) convertView.findViewById(R.id.tv_fu);
            holder.tvFan = (TextView) convertView.findViewById(R.id.tv_fan);
            holder.tvTuan = (TextView) convertView.findViewById(R.id.tv_tuan);
            holder.mStatusTv= (TextView) convertView.findViewById(R.id.status_tv);
            holder.mPeiTypeTv= (TextView) convertView.findViewById(R.id.tv_label_son);
            holder.llHuodong = (LinearLayout) convertView.findViewById(R.id.ll_huodong);
            holder.tvHuodongNum = (TextView) convertView.findViewById(R.id.tv_huodong_num);
            holder.ivHuodongStatus = (ImageView) convertView.findViewById(R.id.iv_huodong_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Data items = datas.get(position);
        holder.tvShopName.setText(items.title);
        // The score is converted with Utils.tackInt and scaled by ten, so if it yields 4 the bar's
        // progress is 40. How that maps to stars depends on the bar's max set in the layout.
        holder.shopStar.setProgress(Utils.tackInt(items.score) * 10);
        holder.tvSaleNum.setText("月售" + items.orders + "份");
        // An empty delivery-time label shows as 0 minutes rather than leaving the previous row's
        // text.
        if(Utils.isEmpty(items.pei_time_lable)){
            holder.tvFreightTime.setText("0"+"分钟");
        }else{
            holder.tvFreightTime.setText(items.pei_time_lable);
        }

        // Any numeric form of zero, such as "0" or "0.00", selects the free-delivery text.
        // parseFloat throws on null or non-numeric input, and this line is outside the try below,
        // so such an error leaves getView.
        if ( Float.parseFloat(items.freight_price) == 0) {
            holder.tvFreight.setText("起送价￥" + items.min_amount + "|" + "免配送费");
        } else {
            holder.tvFreight.setText("起送价￥" + items.min_amount + "|" + "配送费￥" + items.freight_price);
        }
        holder.tvDistance.setText(items.juli_label);

        holder.tvHuodongNum.setText(items.activity_list.size()+"个活动");
        /**
         * 判断平台配送
         * 1、2 为平台专送
         */
        if(items.pei_type.equals("1")||items.pei_type.equals("2")){
            holder.mPeiTypeTv.setVisibility(View.VISIBLE);
            holder.mPeiTypeTv.setText("平台专送");
        }else{
            holder.mPeiTypeTv.setVisibility(View.GONE);
        }

        /**
         * 营业时间判断
         */
        if(items.yysj_status.equals("0")){
            holder.mStatusTv.setVisibility(View.VISIBLE);
        }else{
            holder.mStatusTv.setVisibility(View.GONE);
        }

        //是否收起活动
        if(selected.get(items.shop_id)!=null&&selected.get(items.shop_id)){
            holder.llAllHuodong.setVisibility(View.GONE);
            holder.ivHuodongStatus.setSelected(true);
        }else{
            holder.llAllHuodong.setVisibility(View.VISIBLE);
            holder.ivHuodongStatus.setSelected(false);
        }
        //是否展示活动
        if (items.activity_list.size() > 2) {
            holder.llHuodong.setVisibility(View.VISIBLE);
            holder.rlAllHuodong.setClickable(true);
            holder.rlAllHuodong.setEnabled(true);
        } else {
            holder.rlAllHuodong.setClickable(false);
            holder.llHuodong.setVisibility(View.GONE); //活动不显示
            holder.rlAllHuodong.setEnabled(false);
        }

        // Any exception while filling the labels is caught and written by
        // Utils.saveCrashInfo2File, so one bad entry does not stop the rest of the row from
        // binding.
        try {
            // The labels are hidden first, and each entry's title shows its own label.
            for (TextView label : new TextView[]{holder.tvShou, holder.tvJian, holder.tvTuan, holder.tvFan, holder.tvFu, holder.tvQuan, holder.tvZhe}) {
                label.setVisibility(View.GONE);
            }
            // Each entry's title is matched against all seven labels. If two entries share a
            // title, the later one's text wins.
            for (int n = 0; n < items.activity_list.size(); n++) {
                if ("首".equals(items.activity_list.get(n).title)) {
                    holder.tvShou.setVisibility(View.VISIBLE);
                    holder.tvShou.setText(items.activity_list.get(n).activity);
                }
                if ("减".equals(items.activity_list.get(n).title)) {
                    holder.tvJian.setVisibility(View.VISIBLE);
                    holder.tvJian.setText(items.activity_list.get(n).activity);
                }
                if ("团".equals(items.activity_list.get(n).title)) {
                    holder.tvTuan.setVisibility(View.VISIBLE);
                    holder.tvTuan.setText(items.activity_list.get(n).activity);
                }
                if ("返".equals(items.activity_list.get(n).title)) {
                    holder.tvFan.setVisibility(View.VISIBLE);
                    holder.tvFan.setText(items.activity_list.get(n).activity);
                }
                if ("付".equals(items.activity_list.get(n).title)) {
                    holder.tvFu.setVisibility(View.VISIBLE);
                    holder.tvFu.setText(items.activity_list.get(n).activity);
                }
                if ("券".equals(items.activity_list.get(n).title)) {
                    holder.tvQuan.setVisibility(View.VISIBLE);
                    holder.tvQuan.setText(items.activity_list.get(n).activity);
                }
                if ("折".equals(items.activity_list.get(n).title)) {
                    holder.tvZhe.setVisibility(View.VISIBLE);
                    holder.tvZhe.setText(items.activity_list.get(n).activity);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.程序出现了异常, Toast.LENGTH_SHORT);
            Utils.saveCrashInfo2File(e);
        }
        // Set on each bind so the listener captures this row's shop. A first tap stores true
        // (collapse), and later taps flip the stored value.
        holder.rlAllHuodong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selected.get(items.shop_id)!=null){
                    selected.put(items.shop_id,!selected.get(items.shop_id));
                }else{
                    selected.put(items.shop_id,true);
                }
                // Rebinding every row applies the new flag, since this row's views are not changed
                // directly.
                notifyDataSetChanged();
            }
        });

        // The logo field is a relative path joined onto Api.IMAGE_ADDRESS before loading.
        Utils.gildeDisplayImage(context,Api.IMAGE_ADDRESS + items.logo, holder.ivShopLogo);
        return convertView;
    }

    private final class ViewHolder {
        private RelativeLayout rlItem;
        private LinearLayout llShopInfo;
        private ImageView ivShopLogo;
        private TextView tvShopName;
        private RatingBar shopStar;
        private TextView tvSaleNum;
        private TextView tvFreightTime;
        private TextView tvFreight;
        private TextView tvDistance;
        private RelativeLayout rlAllHuodong;
        private LinearLayout llAllHuodong;
        private LinearLayout llHuodong;
        private TextView tvHuodongNum;
        private ImageView ivHuodongStatus;
        private TextView tvHuodongNumm;

        //活动
        private TextView tvShou; //首单立减
        private TextView tvJian;  //减
        private TextView tvQuan;  //领券
        private TextView tvZhe;   //折扣
        private TextView tvFu;    //付享立减
        private TextView tvFan;   //返现
        private TextView tvTuan;  //团

        private TextView mStatusTv;  //营业中
        private TextView mPeiTypeTv;  //平台专送
    }



}
