/*
 * Binds a list of merchant records to rows of the adapter_market layout for an Android list view.
 * getView inflates a row only when no recycled view is passed in, and stores the looked-up child
 * views in a ViewHolder tag. On every call it fills those views from the Data item at that
 * position in the inherited datas list.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class MarketAdapter extends BaseAdp {
    private LayoutInflater mInflater;
    protected Context context;

    public MarketAdapter(Context context) {
        super(context);
        // The inflater is created once from the context and reused for every new row.
        mInflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with a null parent, so the root layout params from the XML are
            // not resolved against the list.
            convertView = mInflater.inflate(R.layout.adapter_market, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.market_pic);
            holder.mTipsIv = (ImageView) convertView.findViewById(R.id.market_location_tip);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.market_name);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.market_time);
            holder.mSaleTv = (TextView) convertView.findViewById(R.id.market_sale);
            holder.mJuliTv = (TextView) convertView.findViewById(R.id.market_juli);
            holder.mFirstTipTv = (TextView) convertView.findViewById(R.id.market_first_tip);
            holder.mSecondTipTv = (TextView) convertView.findViewById(R.id.market_second_tip);
            holder.mThirdTipTv = (TextView) convertView.findViewById(R.id.market_third_tip);
            // Tagging the row with its holder lets later calls with a recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data items = datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + items.logo, holder.mPicIv);//图片
        holder.mNameTv.setText(items.title); //商家名字
        // Opening and closing times are joined with a dash, e.g. 09:00 and 21:00 give 09:00-21:00.
        holder.mTimeTv.setText(items.yy_stime + "-" + items.yy_ltime); //营业时间
        holder.mSaleTv.setText("月售 " + items.orders); //月售
        holder.mJuliTv.setText(items.juli_label);  //距离
        // The first tag is made visible on each bind and shows the category title. The location
        // icon and the second and third tags are looked up but not set here, so they keep whatever
        // the layout declares.
        holder.mFirstTipTv.setVisibility(View.VISIBLE);
        holder.mFirstTipTv.setText(items.cate_title);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private ImageView mTipsIv;
        private TextView mNameTv;
        private TextView mTimeTv;
        private TextView mSaleTv;
        private TextView mJuliTv;
        private TextView mFirstTipTv;
        private TextView mSecondTipTv;
        private TextView mThirdTipTv;
    }
}
