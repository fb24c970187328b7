/*
 * Binds shop entries from the inherited datas list into adapter_group_list rows showing a logo, a
 * star rating with score and per-person average, a title, the category and business name, a
 * distance label, up to four service icons and a variable stack of activity rows. View lookups are
 * cached in a ViewHolder stored as the row's tag, while the activity rows are rebuilt from scratch
 * on every bind. The service icons come from subtitle entries through AddPic, and the activity
 * icons come from each activity entry's title.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class GroupListAdapter extends BaseAdp {

    public GroupListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_group_list, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.group_pic);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.group_score_rb);
            holder.mGoodsNameTv = (TextView) convertView.findViewById(R.id.group_name);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.group_price);
            holder.mTypeTv = (TextView) convertView.findViewById(R.id.group_type);
            holder.mJuliTv = (TextView) convertView.findViewById(R.id.group_juli);
            holder.mSalesTv = (TextView) convertView.findViewById(R.id.sales_tv);
            holder.mFirstCv = (ImageView) convertView.findViewById(R.id.first_cv);
            holder.mSecondCv = (ImageView) convertView.findViewById(R.id.second_cv);
            holder.mThirdCv = (ImageView) convertView.findViewById(R.id.third_cv);
            holder.mFourthCv = (ImageView) convertView.findViewById(R.id.fourth_cv);
            holder.mActiveLl = (LinearLayout) convertView.findViewById(R.id.active_ll);
            holder.line = convertView.findViewById(R.id.line);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires every element of datas to be a Data; the name items here refers to a
        // single shop, not the list.
        Data items = (Data) datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + items.logo, holder.mPicIv);

        // With no score the bar shows zero stars and the text starts with 0.0. Otherwise the same
        // string is parsed once for the text formatted with the pattern #.# and again for the
        // rating, so it must be a valid float or Float.parseFloat throws NumberFormatException.
        if (Utils.isEmpty(items.score)) {
            holder.mScoreRb.setRating(0);
            holder.mSalesTv.setText("0.0分" + " ¥" + items.avg_amount + "/人");
        } else {
            String scoreText = Utils.setFormat("#.#", "" + Float.parseFloat(items.score));
            holder.mScoreRb.setRating(Float.parseFloat(items.score));
            holder.mSalesTv.setText(scoreText + "分" + " ¥" + items.avg_amount + "/人");
        }
        holder.mGoodsNameTv.setText(items.title);
        holder.mTypeTv.setText(items.shop_cate_title + "|" + items.business_name);
        holder.mJuliTv.setText(items.juli_label);

        // The icons are packed to the right. With n subtitle entries the last n slots are shown
        // and filled in order. For example, two entries put subtitle 0 in the third slot and
        // subtitle 1 in the fourth, and the first two slots are GONE. Any size other than one to
        // four, including more than four, hides all four slots.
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
        // Clearing first is required because convertView may be recycled; without it the activity
        // rows of earlier shops would stay and pile up under this one.
        holder.mActiveLl.removeAllViews();
        // The divider line is shown only when at least one activity row follows it.
        if (items.activity_list.size() == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < items.activity_list.size(); i++) {// 网点下面有几条活动说明
            // Each activity becomes a horizontal row placed 10dp below the previous one, holding
            // an 18dp square icon and its description text, both vertically centred.
            LinearLayout firstLl = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, Utils.dip2px(context, 10), 0, 0);
            firstLl.setLayoutParams(layoutParams);
            firstLl.setGravity(Gravity.CENTER_VERTICAL);
            firstLl.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams tv = new LinearLayout.LayoutParams(Utils.dip2px(context, 18), Utils.dip2px(context, 18));
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView tip = new ImageView(context);
            tip.setLayoutParams(tv);
            // The icon is chosen by the activity's one-character title. A title matching none of
            // these still adds the fixed-size ImageView, but with no drawable, so the text keeps
            // its position after an empty 18dp space.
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
            // The 10dp left margin separates the text from the icon. The size of 12 is in sp, the
            // default unit of setTextSize(float).
            layout.setMargins(Utils.dip2px(context, 10), 0, 0, 0);
            tip2.setLayoutParams(layout);
            tip2.setTextColor(context.getResources().getColor(R.color.second_txt_color));
            tip2.setTextSize(12);

            firstLl.addView(tip);
            firstLl.addView(tip2);
            holder.mActiveLl.addView(firstLl);
        }


        return convertView;
    }

    /**
     * Sets the image of one service slot from subtitle entry i, matched by its title. Callers pass
     * only indexes below the list size, as chosen by the size branches in getView. A title
     * matching none of the four characters leaves the slot's image as it was.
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

    /**
     * Caches the row's child views found at inflation, so recycled rows skip the findViewById
     * lookups.
     */
    private final class ViewHolder {
        private ImageView mPicIv;
        private RatingBar mScoreRb;
        private TextView mGoodsNameTv;
        private TextView mPriceTv;
        private TextView mTypeTv;
        private TextView mJuliTv;
        private TextView mSalesTv;
        private ImageView mDianCanIv;
        private ImageView mDingCanIv;
        private ImageView mWaimaiIv;
        private ImageView mPaiDuiIv;
        private TextView mYouhuiTv;
        private TextView mTuanTv;
        private TextView mQuanTv;
        private LinearLayout mYouhuiLl;
        private LinearLayout mTuanLl;
        private LinearLayout mQuanLl;
        private LinearLayout mActiveLl;
        private ImageView mFirstCv;
        private ImageView mSecondCv;
        private ImageView mThirdCv;
        private ImageView mFourthCv;
        private View line;

    }
}
