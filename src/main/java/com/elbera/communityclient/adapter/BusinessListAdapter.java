/*
 * Binds shop rows for a list. Each row shows the shop's logo, name, score stars, category and
 * business name, distance, up to four service icons and a stack of activity lines, and tapping the
 * row opens a detail screen. getView inflates adapter_found_item once per new row and caches its
 * child views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. Every
 * bind rewrites each slot it uses, because a recycled view still carries the previous shop's
 * state. AddPic maps one subtitle entry to an icon resource.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.MarketDetailsActivity;
import com.elbera.communityclient.activity.WaimaiDetailsActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

/**
 * Rows come from the datas list and the mInflater and context members inherited from BaseAdp;
 * position indexes datas directly, so it must be within its size.
 */
public class BusinessListAdapter extends BaseAdp {

    public BusinessListAdapter(Context context) {
        super(context);

    }

    /**
     * Returns the bound row. convertView is null only for a row the list has not built yet;
     * otherwise it carries the holder that the first branch set as its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the root of adapter_found_item
            // are not applied from a parent.
            convertView = mInflater.inflate(R.layout.adapter_found_item, null);

            holder.rlItem = convertView.findViewById(R.id.rl_item);
            holder.llShopInfo = convertView.findViewById(R.id.ll_shopInfo);
            holder.ivShopLogo = convertView.findViewById(R.id.iv_shop_logo);
            holder.tvShopName = convertView.findViewById(R.id.tv_shop_name);
            holder.shopStar = convertView.findViewById(R.id.shop_star);
            holder.mFirstCv = convertView.findViewById(R.id.first_cv);
            holder.mSecondCv = convertView.findViewById(R.id.second_cv);
            holder.mThirdCv = convertView.findViewById(R.id.third_cv);
            holder.mFourthCv = convertView.findViewById(R.id.fourth_cv);
            holder.tvScore = convertView.findViewById(R.id.tv_score);
            holder.tvPrice = convertView.findViewById(R.id.tv_price);
            holder.tvAddress = convertView.findViewById(R.id.tv_address);
            holder.tvDistance = convertView.findViewById(R.id.tv_distance);
            holder.rlAllHuodong = convertView.findViewById(R.id.rl_all_huodong);
            holder.llHuodong = convertView.findViewById(R.id.ll_huodong);
            holder.tvHuodongNum = convertView.findViewById(R.id.tv_huodong_num);
            holder.ivHuodongStatus = convertView.findViewById(R.id.iv_huodong_status);
            holder.mActiveLl = convertView.findViewById(R.id.active_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click listener created below opens the shop of this bind, not
        // the shop the view showed earlier.
        final Data items = datas.get(position);

        // When subtitle is null all four icon slots are hidden, so a recycled row does not keep
        // the icons of the shop it showed before.
        if (items.subtitle != null) {
            if (items.subtitle.size() == 4) {
                holder.mFirstCv.setVisibility(View.VISIBLE);
                holder.mSecondCv.setVisibility(View.VISIBLE);
                holder.mThirdCv.setVisibility(View.VISIBLE);
                holder.mFourthCv.setVisibility(View.VISIBLE);
                AddPic(items, 0, holder.mFirstCv);
                AddPic(items, 1, holder.mSecondCv);
                AddPic(items, 2, holder.mThirdCv);
                AddPic(items, 3, holder.mFourthCv);
            } else if (items.subtitle.size() == 3) {
                holder.mFirstCv.setVisibility(View.GONE);
                holder.mSecondCv.setVisibility(View.VISIBLE);
                holder.mThirdCv.setVisibility(View.VISIBLE);
                holder.mFourthCv.setVisibility(View.VISIBLE);
                AddPic(items, 0, holder.mSecondCv);
                AddPic(items, 1, holder.mThirdCv);
                AddPic(items, 2, holder.mFourthCv);
            } else if (items.subtitle.size() == 2) {
                holder.mFirstCv.setVisibility(View.GONE);
                holder.mSecondCv.setVisibility(View.GONE);
                holder.mThirdCv.setVisibility(View.VISIBLE);
                holder.mFourthCv.setVisibility(View.VISIBLE);
                AddPic(items, 0, holder.mThirdCv);
                AddPic(items, 1, holder.mFourthCv);
            } else if (items.subtitle.size() == 1) {
                holder.mFirstCv.setVisibility(View.GONE);
                holder.mSecondCv.setVisibility(View.GONE);
                holder.mThirdCv.setVisibility(View.GONE);
                holder.mFourthCv.setVisibility(View.VISIBLE);
                AddPic(items, 0, holder.mFourthCv);
            } else {
                holder.mFirstCv.setVisibility(View.GONE);
                holder.mSecondCv.setVisibility(View.GONE);
                holder.mThirdCv.setVisibility(View.GONE);
                holder.mFourthCv.setVisibility(View.GONE);
            }
        } else {
            holder.mFirstCv.setVisibility(View.GONE);
            holder.mSecondCv.setVisibility(View.GONE);
            holder.mThirdCv.setVisibility(View.GONE);
            holder.mFourthCv.setVisibility(View.GONE);
        }
        // Activity rows are built fresh for each bind; removeAllViews stops rows piling up on a
        // recycled view. The clear also runs for a null list, so old rows do not stay visible.
        holder.mActiveLl.removeAllViews();
        if (items.activity_list != null) {
            for (int i = 0; i < items.activity_list.size(); i++) {
                // Each activity gets a horizontal row with a top margin of 10 through
                // Utils.dip2px, holding an 18 by 18 badge image followed by the activity text in
                // 12 sp.
                LinearLayout firstLl = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, Utils.dip2px(context, 10), 0, 0);
                firstLl.setLayoutParams(layoutParams);
                firstLl.setGravity(Gravity.CENTER_VERTICAL);
                firstLl.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams tv = new LinearLayout.LayoutParams(Utils.dip2px(context, 18), Utils.dip2px
                        (context, 18));
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // The badge is picked from the entry's one-character title. A title matching none
                // of the seven leaves this freshly created ImageView without an image, while the
                // text still shows.
                ImageView tip = new ImageView(context);
                tip.setLayoutParams(tv);
                if (items.activity_list.get(i).title.equals("首")) {
                    tip.setImageResource(R.mipmap.label_activity_shou);
                } else if (items.activity_list.get(i).title.equals("减")) {
                    tip.setImageResource(R.mipmap.label_activity_jian);
                } else if (items.activity_list.get(i).title.equals("返")) {
                    tip.setImageResource(R.mipmap.label_activity_fan);
                } else if (items.activity_list.get(i).title.equals("付")) {
                    tip.setImageResource(R.mipmap.label_activity_fu);
                } else if (items.activity_list.get(i).title.equals("券")) {
                    tip.setImageResource(R.mipmap.label_activity_quan);
                } else if (items.activity_list.get(i).title.equals("团")) {
                    tip.setImageResource(R.mipmap.label_activity_tuan);
                } else if (items.activity_list.get(i).title.equals("折")) {
                    tip.setImageResource(R.mipmap.label_activity_zhe);
                }
                TextView tip2 = new TextView(context);
                tip2.setText(items.activity_list.get(i).activity);
                // layout is a new params object on each pass, so setting its left margin here
                // affects only this row's text.
                layout.setMargins(Utils.dip2px(context, 10), 0, 0, 0);
                tip2.setLayoutParams(layout);
                tip2.setTextColor(context.getResources().getColor(R.color.second_txt_color));
                tip2.setTextSize(12);

                firstLl.addView(tip);
                firstLl.addView(tip2);

                holder.mActiveLl.addView(firstLl);
            }
        }
        // The logo path from the data is appended to Api.IMAGE_ADDRESS to form the full image
        // address.
        Utils.gildeDisplayImage(context, Api.IMAGE_ADDRESS + items.logo, holder.ivShopLogo);
        holder.tvShopName.setText(items.title);

        // Progress is ten times the integer from Utils.tackInt; a value of 4 gives progress 40 on
        // the RatingBar.
        holder.shopStar.setProgress(Utils.tackInt(items.score) * 10);
        holder.tvScore.setText(items.score + "分");
        // Category and business name are joined with a vertical bar, so category A and business B
        // show as A|B.
        holder.tvAddress.setText(items.shop_cate_title + "|" + items.business_name);
        holder.tvDistance.setText(items.juli_label);

        // A new listener is set on every bind, so a recycled row never keeps the previous shop's
        // handler.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped while Utils.isFastDoubleClick returns true.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    if (items != null) {
                        // A tmpl_type of "waimai" opens WaimaiDetailsActivity; any other value
                        // opens MarketDetailsActivity, and only that screen also gets cate_id. The
                        // remaining extras go to both screens.
                        if (items.tmpl_type.equals("waimai")) {
                            intent.setClass(context, WaimaiDetailsActivity.class);
                        } else {
                            intent.setClass(context, MarketDetailsActivity.class);
                            intent.putExtra("cate_id", items.cate_id);
                        }
                        intent.putExtra("title", items.title);
                        intent.putExtra("shop_id", items.shop_id);
                        intent.putExtra("yy_status", items.yy_status);
                        intent.putExtra("yysj_status", items.yysj_status);
                        context.startActivity(intent);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Sets one icon view from entry i of subtitle by matching its title against four one-character
     * codes; the caller passes only indexes below the list size.
     */
    private void AddPic(Data items, int i, ImageView mFirstCv) {
        if (items.subtitle.get(i).title.equals("点")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_dian);
        } else if (items.subtitle.get(i).title.equals("订")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_ding);
        } else if (items.subtitle.get(i).title.equals("外")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_wai);
        } else if (items.subtitle.get(i).title.equals("排")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_pai);
        }
    }

    private void initView() {
    }

    /**
     * Caches the row's child views after the first findViewById pass and lives as the row view's
     * tag.
     */
    private final class ViewHolder {
        private RelativeLayout rlItem;
        private LinearLayout llShopInfo;
        private ImageView ivShopLogo;
        private TextView tvShopName;
        private RatingBar shopStar;
        private ImageView mFirstCv;
        private ImageView mSecondCv;
        private ImageView mThirdCv;
        private ImageView mFourthCv;
        private TextView tvScore;
        private TextView tvPrice;
        private TextView tvAddress;
        private TextView tvDistance;
        private RelativeLayout rlAllHuodong;
        private LinearLayout llHuodong;
        private TextView tvHuodongNum;
        private ImageView ivHuodongStatus;
        private LinearLayout mActiveLl;
    }
}
