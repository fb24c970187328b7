/*
 * Shows shops in a RecyclerView as detail rows, with an optional footer row. A position-to-flag
 * map from setIsFooter chooses each position's view type, and getItemCount adds one row when the
 * map flags the position just after the last shop. setFootStatus decides whether that footer shows
 * its end view. Each shop row shows rating, sales, delivery time and fees, distance and activity
 * badges. A panel toggle per shop is kept in a map keyed by shop id. Tapping a row opens one of
 * two detail activities, chosen by the shop's template type, and then calls the optional click
 * listener.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.MarketDetailsActivity;
import com.elbera.communityclient.activity.WaimaiDetailsActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class ShopItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int TYPE_NORMAL_ITEM = 0;
    private static final int TYPE_FOOTER_ITEM = 1;

    private final LayoutInflater layoutInflater;
    private List<Data> data;
    private OnClickListener listener;
    /**
     * Maps an adapter position to true when that position is the footer row.
     */
    private HashMap<Integer, Boolean> map;
    /**
     * Panel state per shop_id. A missing entry or false shows the full activity list, and true
     * collapses it. Because the key is the shop id and not the position, the state follows the
     * shop when rows are recycled or reordered.
     */
    private HashMap<String, Boolean> selected = new HashMap<>();
    private Context context;
    /**
     * Footer status that shows the end view. Any other value, including the starting value 2,
     * hides it.
     */
    public final static int END_MORE = 3;
    private int foot_status = 2;

    public ShopItemAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * 设置item点击回调接口
     */
    public interface OnClickListener {
        public void onClick(View view, int i);
    }

    /**
     * Appends into the same list object that setData stored, so the caller's list grows too. A
     * null argument is ignored.
     */
    public void addData(List<Data> shopItemData) {
        if (shopItemData != null) {
            data.addAll(shopItemData);
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the caller's list by reference and redraws every row.
     */
    public void setData(List<Data> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Replaces the footer map and redraws every row.
     */
    public void setIsFooter(HashMap<Integer, Boolean> map) {
        this.map = map;
        for (int i = 0; i < map.size(); i++) {
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (map != null && map.get(position)) {
            return TYPE_FOOTER_ITEM;
        } else {
            return TYPE_NORMAL_ITEM;
        }
    }


    /**
     * 底部FootView根据状态进行不同显示
     *
     * @param footer_status
     */
    public void setFootStatus(int footer_status) {
        this.foot_status = footer_status;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_NORMAL_ITEM) {
            view = layoutInflater.inflate(R.layout.adapter_shop_item, parent, false);
            viewHolder = new NormalItmeViewHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.recyclerview_footer_view, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NormalItmeViewHolder) {
            final Data items = data.get(position);
            NormalItmeViewHolder normalHolder = (NormalItmeViewHolder) holder;
            normalHolder.tvShopName.setText(items.title);
            // The value from Utils.tackInt is multiplied by ten into the bar's progress, so 4
            // gives a progress of 40.
            normalHolder.shopStar.setProgress(Utils.tackInt(items.score) * 10);
            normalHolder.tvSaleNum.setText("月售" + items.orders + "份");
            // A shop with no delivery-time label shows a zero-minute placeholder instead of an
            // empty field.
            if (Utils.isEmpty(items.pei_time_lable)) {
                normalHolder.tvFreightTime.setText("0分钟");
            } else {
                normalHolder.tvFreightTime.setText(items.pei_time_lable);
            }
            // The freight price is parsed as a float, so "0.00" counts as zero and the text shows
            // only the minimum order with the free-delivery wording. A non-zero price adds the fee
            // to the text.
            if (Float.parseFloat(items.freight_price) == 0) {
                normalHolder.tvFreight.setText("起送价￥" + items.min_amount + "|免配送费");
            } else {
                normalHolder.tvFreight.setText("起送价￥" + items.min_amount + "|配送费￥" + items.freight_price);
            }

            normalHolder.tvDistance.setText(items.juli_label);
            // The count text always comes from the full activity list, even when the panel is
            // collapsed.
            normalHolder.tvHuodongNum.setText(items.activity_list.size() + "个活动");
            // Only the pei_type values "1" and "2" show the platform-delivery label. Every other
            // value hides it.
            if (items.pei_type.equals("1") || items.pei_type.equals("2")) {
                normalHolder.mPeiTypeTv.setVisibility(View.VISIBLE);
                normalHolder.mPeiTypeTv.setText("平台专送");
            } else
                normalHolder.mPeiTypeTv.setVisibility(View.GONE);

            // The status label shows only when yysj_status is exactly "0".
            if (items.yysj_status.equals("0"))
                normalHolder.mStatusTv.setVisibility(View.VISIBLE);
            else
                normalHolder.mStatusTv.setVisibility(View.GONE);

            // The null check comes first so that an absent key counts as not collapsed. The
            // arrow's selected state mirrors the collapsed state.
            if (null == selected.get(items.shop_id) || !selected.get(items.shop_id)) {
                normalHolder.llAllHuodong.setVisibility(View.VISIBLE);
                normalHolder.ivHuodongStatus.setSelected(false);
            } else {
                normalHolder.llAllHuodong.setVisibility(View.GONE);
                normalHolder.ivHuodongStatus.setSelected(true);
            }

            // The expand toggle is offered only for more than two activities. A shop with 3 shows
            // the toggle and enables the clickable row, while a shop with 0 to 2 hides the toggle
            // and disables it.
            if (items.activity_list.size() > 2) {
                normalHolder.llHuodong.setVisibility(View.VISIBLE);
                normalHolder.rlAllHuodong.setClickable(true);
                normalHolder.rlAllHuodong.setEnabled(true);
            } else {
                normalHolder.rlAllHuodong.setClickable(false);
                normalHolder.llHuodong.setVisibility(View.GONE);
                normalHolder.rlAllHuodong.setEnabled(false);
            }

            // The badges are hidden first, and each activity title shows its own badge. Any
            // exception shows a toast and is written to the crash file instead of stopping the
            // bind.
            try {
                for (TextView badge : new TextView[]{normalHolder.tvShou, normalHolder.tvJian, normalHolder.tvTuan,
                        normalHolder.tvFan, normalHolder.tvFu, normalHolder.tvQuan, normalHolder.tvZhe}) {
                    badge.setVisibility(View.GONE);
                }
                // Each comparison calls equals on the literal, so a null title matches nothing and
                // does not throw. A title outside the seven known ones shows no badge. When two
                // entries share a title, the later entry's text replaces the earlier one.
                for (int i = 0; i < items.activity_list.size(); i++) {
                    if ("首".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvShou.setVisibility(View.VISIBLE);
                        normalHolder.tvShou.setText(items.activity_list.get(i).activity);
                    }
                    if ("减".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvJian.setVisibility(View.VISIBLE);
                        normalHolder.tvJian.setText(items.activity_list.get(i).activity);
                    }
                    if ("团".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvTuan.setVisibility(View.VISIBLE);
                        normalHolder.tvTuan.setText(items.activity_list.get(i).activity);
                    }
                    if ("返".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvFan.setVisibility(View.VISIBLE);
                        normalHolder.tvFan.setText(items.activity_list.get(i).activity);
                    }
                    if ("付".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvFu.setVisibility(View.VISIBLE);
                        normalHolder.tvFu.setText(items.activity_list.get(i).activity);
                    }
                    if ("券".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvQuan.setVisibility(View.VISIBLE);
                        normalHolder.tvQuan.setText(items.activity_list.get(i).activity);
                    }
                    if ("折".equals(items.activity_list.get(i).title)) {
                        normalHolder.tvZhe.setVisibility(View.VISIBLE);
                        normalHolder.tvZhe.setText(items.activity_list.get(i).activity);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                Utils.saveCrashInfo2File(e);
            }

            // Turns a missing entry into true and flips an existing one. notifyDataSetChanged then
            // rebinds the rows so the check above applies the new state.
            normalHolder.rlAllHuodong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.get(items.shop_id) != null) {
                        selected.put(items.shop_id, !selected.get(items.shop_id));
                    } else
                        selected.put(items.shop_id, true);
                    notifyDataSetChanged();
                }
            });

            // A fast second tap is ignored for navigation by Utils.isFastDoubleClick. A "waimai"
            // template opens WaimaiDetailsActivity, and any other template opens
            // MarketDetailsActivity with cate_id added. Both get the title, shop_id and
            // yysj_status. The outside listener is called with the position captured at bind time,
            // whether or not navigation happened.
            normalHolder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Utils.isFastDoubleClick()) {
                        Intent intent = new Intent();
                        if (items != null) {
                            if (items.tmpl_type.equals("waimai")) {
                                intent.setClass(context, WaimaiDetailsActivity.class);
                            } else {
                                intent.setClass(context, MarketDetailsActivity.class);
                                intent.putExtra("cate_id", items.cate_id);
                            }
                            intent.putExtra("title", items.title);
                            intent.putExtra("shop_id", items.shop_id);
                            intent.putExtra("yysj_status", items.yysj_status);
                            context.startActivity(intent);
                        }
                    }
                    if (listener != null) {
                        listener.onClick(view, position);
                    }
                }
            });
            // The logo path from the data is appended to the image base address before it is
            // loaded.
            Utils.gildeDisplayImage(context, Api.IMAGE_ADDRESS + items.logo, normalHolder.ivShopLogo);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Only END_MORE shows the end view, and the default case hides it so a recycled footer
            // does not keep an earlier state.
            switch (foot_status) {
                case END_MORE:
                    footerViewHolder.llEendMore.setVisibility(View.VISIBLE);
                    break;
                default:
                    footerViewHolder.llEendMore.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * With 10 shops and {10: true} the count is 11. Without that flag, or with no map, it is 10.
     */
    @Override
    public int getItemCount() {
        // When data is null the list is empty, so onBindViewHolder never reads from it. A footer
        // flagged after the last shop is one more row.
        return data == null ? 0 : data.size() + (map != null && Boolean.TRUE.equals(map.get(data.size())) ? 1 : 0);
    }

    /**
     * Looks up the shop row's child views once when the holder is created, so binding a recycled
     * row needs no lookups.
     */
    class NormalItmeViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivShopLogo;
        private RelativeLayout rlItem;
        private LinearLayout llShopInfo;
        private LinearLayout llAllHuodong;
        private TextView tvShopName;
        private RatingBar shopStar;
        private TextView tvSaleNum;
        private TextView tvFreightTime;
        private TextView tvFreight;
        private TextView tvDistance;
        private TextView tvHuodongNum;
        private TextView tvHuodongNumm;
        private RelativeLayout rlAllHuodong;
        private LinearLayout llHuodong;
        private TextView tvShou;
        private TextView tvJian;
        private TextView tvQuan;
        private TextView tvZhe;
        private TextView tvFu;
        private TextView tvFan;
        private TextView tvTuan;
        private ImageView ivHuodongStatus;
        private TextView mStatusTv;
        private TextView mPeiTypeTv;

        public NormalItmeViewHolder(View itemView) {
            super(itemView);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            llShopInfo = (LinearLayout) itemView.findViewById(R.id.ll_shopInfo);
            ivShopLogo = (ImageView) itemView.findViewById(R.id.iv_shop_logo);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            shopStar = (RatingBar) itemView.findViewById(R.id.shop_star);
            tvSaleNum = (TextView) itemView.findViewById(R.id.tv_sale_num);
            tvFreightTime = (TextView) itemView.findViewById(R.id.tv_freight_time);
            tvFreight = (TextView) itemView.findViewById(R.id.tv_freight);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            rlAllHuodong = (RelativeLayout) itemView.findViewById(R.id.rl_all_huodong);
            llAllHuodong = (LinearLayout) itemView.findViewById(R.id.ll_all_huodong);
            tvShou = (TextView) itemView.findViewById(R.id.tv_shou);
            tvJian = (TextView) itemView.findViewById(R.id.tv_jian);
            tvQuan = (TextView) itemView.findViewById(R.id.tv_quan);
            tvZhe = (TextView) itemView.findViewById(R.id.tv_zhe);
            tvFu = (TextView) itemView.findViewById(R.id.tv_fu);
            tvFan = (TextView) itemView.findViewById(R.id.tv_fan);
            tvTuan = (TextView) itemView.findViewById(R.id.tv_tuan);
            mStatusTv = (TextView) itemView.findViewById(R.id.status_tv);
            mPeiTypeTv = (TextView) itemView.findViewById(R.id.tv_label_son);
            llHuodong = (LinearLayout) itemView.findViewById(R.id.ll_huodong);
            tvHuodongNum = (TextView) itemView.findViewById(R.id.tv_huodong_num);
            ivHuodongStatus = (ImageView) itemView.findViewById(R.id.iv_huodong_status);
        }
    }


    /**
     * Holds the footer's end view, which onBindViewHolder shows or hides from foot_status.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llEendMore;

        public FooterViewHolder(View itemView) {
            super(itemView);
            llEendMore = (LinearLayout) itemView.findViewById(R.id.ll_end);
        }
    }
}
