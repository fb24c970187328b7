/*
 * Binds a list of store records to rows of the adapter_store layout. The caller hands over the
 * list through setItems, and getView reads one record per row. It fills the logo, title, rating
 * and price text, distance, delivery time and category, then a strip of up to four service icons
 * packed to the right, then a stack of activity rows built in code. Recycled rows keep their child
 * views in a ViewHolder stored as the row's tag, so inflation and findViewById run once per row
 * view. Each bind resets the icon slot visibility and rebuilds the activity rows.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

    /**
     * Backing list; it may stay null, which getCount reports as zero rows.
     */
    List<Data> items;
    protected LayoutInflater mInflater;


    private Context context;

    /**
     * Keeps the context for building views in code and reading resources, and creates the inflater
     * once for all rows.
     */
    public StoreAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the backing list by reference and does not call notifyDataSetChanged, so refreshing
     * the view is left to the caller.
     */
    public void setItems(List<Data> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its children; a recycled one brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_store, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.pic_iv);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.score_rb);
            holder.mSalesTv = (TextView) convertView.findViewById(R.id.sales_tv);
            holder.mPeiTv = (TextView) convertView.findViewById(R.id.pei_tv);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.mJuliTv = (TextView) convertView.findViewById(R.id.juli_tv);
            holder.mFirstCv = (ImageView) convertView.findViewById(R.id.first_cv);
            holder.mSecondCv = (ImageView) convertView.findViewById(R.id.second_cv);
            holder.mThirdCv = (ImageView) convertView.findViewById(R.id.third_cv);
            holder.mFourthCv = (ImageView) convertView.findViewById(R.id.fourth_cv);
            holder.mTipTv = (TextView) convertView.findViewById(R.id.tip_tv);
            holder.line = (View) convertView.findViewById(R.id.line);
            holder.mActiveLl = (LinearLayout) convertView.findViewById(R.id.active_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The logo field is a path appended to the shared image base address, and
        // Utils.displayImage does the loading.
        Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).logo, holder.mPicIv);
        holder.mTitleTv.setText(items.get(position).title);
        // An empty score gives an empty rating bar and the fixed text 0.0 before the average
        // amount. A present score must parse as a float, or Float.parseFloat throws
        // NumberFormatException.
        if (Utils.isEmpty(items.get(position).score)) {
            holder.mScoreRb.setRating(0);
            holder.mSalesTv.setText("0.0分 ¥"+items.get(position).avg_amount+"/人");
        }
        else {
            // The text shows the score reformatted with the pattern "#.#", while the rating bar
            // receives the full parsed value.
            String store = Utils.setFormat("#.#", "" + Float.parseFloat(items.get(position).score));
            holder.mScoreRb.setRating(Float.parseFloat(items.get(position).score));
            holder.mSalesTv.setText(store + "分 ¥"+items.get(position).avg_amount+"/人");
        }
        holder.mJuliTv.setText(items.get(position).juli_label);
        holder.mTimeTv.setText(items.get(position).pei_time + "分钟");

        holder.mTipTv.setText(items.get(position).shop_cate_title + "|" + items.get(position).business_name);


        // Subtitle icons are packed against the last slot: with n entries, the last n of the four
        // slots show and take the entries in order. For example, 2 entries hide the first two
        // slots, put entry 0 in the third and entry 1 in the fourth. Zero entries, or more than
        // four, hide all four slots.
        if (items.get(position).subtitle.size() == 4) {
            holder.mFirstCv.setVisibility(View.VISIBLE);
            holder.mSecondCv.setVisibility(View.VISIBLE);
            holder.mThirdCv.setVisibility(View.VISIBLE);
            holder.mFourthCv.setVisibility(View.VISIBLE);
            AddPic(position, 0, holder.mFirstCv);
            AddPic(position, 1, holder.mSecondCv);
            AddPic(position, 2, holder.mThirdCv);
            AddPic(position, 3, holder.mFourthCv);
        } else if (items.get(position).subtitle.size() == 3) {
            holder.mFirstCv.setVisibility(View.GONE);
            holder.mSecondCv.setVisibility(View.VISIBLE);
            holder.mThirdCv.setVisibility(View.VISIBLE);
            holder.mFourthCv.setVisibility(View.VISIBLE);
            AddPic(position, 0, holder.mSecondCv);
            AddPic(position, 1, holder.mThirdCv);
            AddPic(position, 2, holder.mFourthCv);
        } else if (items.get(position).subtitle.size() == 2) {
            holder.mFirstCv.setVisibility(View.GONE);
            holder.mSecondCv.setVisibility(View.GONE);
            holder.mThirdCv.setVisibility(View.VISIBLE);
            holder.mFourthCv.setVisibility(View.VISIBLE);
            AddPic(position, 0, holder.mThirdCv);
            AddPic(position, 1, holder.mFourthCv);
        } else if (items.get(position).subtitle.size() == 1) {
            holder.mFirstCv.setVisibility(View.GONE);
            holder.mSecondCv.setVisibility(View.GONE);
            holder.mThirdCv.setVisibility(View.GONE);
            holder.mFourthCv.setVisibility(View.VISIBLE);
            AddPic(position, 0, holder.mFourthCv);
        } else {
            holder.mFirstCv.setVisibility(View.GONE);
            holder.mSecondCv.setVisibility(View.GONE);
            holder.mThirdCv.setVisibility(View.GONE);
            holder.mFourthCv.setVisibility(View.GONE);
        }

        // The divider shows only when the store has at least one activity.
        if(items.get(position).activity_list.size()==0){
            holder.line.setVisibility(View.GONE);
        }
        else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // The row may be recycled, so the previous item's activity rows are cleared before this
        // item's are added; without this they would pile up on every rebind.
        holder.mActiveLl.removeAllViews();
        for (int i = 0; i < items.get(position).activity_list.size(); i++) {
            // Each activity becomes a horizontal row, set 10 dp below the one before, holding an
            // 18 dp square label icon followed by its text.
            LinearLayout firstLl = new LinearLayout(context);
            LinearLayout.LayoutParams firstparams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstparams.setMargins(0, Utils.dip2px(context, 10), 0, 0);
            firstLl.setLayoutParams(firstparams);
            firstLl.setGravity(Gravity.CENTER_VERTICAL);
            firstLl.setOrientation(LinearLayout.HORIZONTAL);


            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(Utils.dip2px(context, 18),
                    Utils.dip2px(context, 18));
            LinearLayout.LayoutParams secondpar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView tip = new ImageView(context);
            tip.setLayoutParams(par);
            // A title equal to one of the seven single-character keys picks its label drawable;
            // any other title leaves the new icon empty, but it still takes its 18 dp space.
            if (items.get(position).activity_list.get(i).title.equals("首")) {
                tip.setImageResource(R.mipmap.label_activity_shou);
            } else if (items.get(position).activity_list.get(i).title.equals("减")) {
                tip.setImageResource(R.mipmap.label_activity_jian);
            } else if (items.get(position).activity_list.get(i).title.equals("返")) {
                tip.setImageResource(R.mipmap.label_activity_fan);
            } else if (items.get(position).activity_list.get(i).title.equals("付")) {
                tip.setImageResource(R.mipmap.label_activity_fu);
            } else if (items.get(position).activity_list.get(i).title.equals("券")) {
                tip.setImageResource(R.mipmap.label_activity_quan);
            } else if (items.get(position).activity_list.get(i).title.equals("团")) {
                tip.setImageResource(R.mipmap.label_activity_tuan);
            } else if (items.get(position).activity_list.get(i).title.equals("折")) {
                tip.setImageResource(R.mipmap.label_activity_zhe);
            }
            TextView tip2 = new TextView(context);
            tip2.setText(items.get(position).activity_list.get(i).activity);
            // The text sits 10 dp to the right of the icon, at 12 sp in the secondary text colour.
            secondpar.setMargins(Utils.dip2px(context, 10), 0, 0, 0);
            tip2.setLayoutParams(secondpar);
            tip2.setTextColor(context.getResources().getColor(R.color.second_txt_color));
            tip2.setTextSize(12);


            firstLl.addView(tip);
            firstLl.addView(tip2);
            holder.mActiveLl.addView(firstLl);

        }
        return convertView;
    }

    /**
     * Puts the icon for subtitle entry i of the item at position into the given slot. Only the
     * four known titles set an image; any other title leaves the slot's current drawable as it is.
     */
    private void AddPic(int position, int i, ImageView mFirstCv) {
        if (items.get(position).subtitle.get(i).title.equals("点")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_dian);
        } else if (items.get(position).subtitle.get(i).title.equals("订")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_ding);
        } else if (items.get(position).subtitle.get(i).title.equals("外")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_wai);
        } else if (items.get(position).subtitle.get(i).title.equals("排")) {
            mFirstCv.setImageResource(R.mipmap.icon_found_pai);
        }
    }


    /**
     * Caches the row's child views, found once on inflation and reused on every later bind.
     */
    private final class ViewHolder {

        private ImageView mPicIv;
        private TextView mTitleTv;
        RatingBar mScoreRb;
        private TextView mSalesTv;
        private TextView mPeiTv;
        private TextView mTimeTv;
        private TextView mJuliTv;
        ImageView mFirstCv;
        ImageView mSecondCv;
        ImageView mThirdCv;
        ImageView mFourthCv;
        private TextView mTipTv;
        View line;
        private LinearLayout mActiveLl;
    }
}
