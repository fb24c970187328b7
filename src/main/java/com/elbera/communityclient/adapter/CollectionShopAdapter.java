/*
 * Shows collected shops one per row from the inherited datas list. Each row has the logo, title,
 * category, average price and a star rating worked out from score and comments. Takeaway and
 * group-buy markers are shown or hidden, and the distance runs from Global.myLat/myLng to the
 * shop's coordinates through Utils.getShortDistance.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.LogUtils;
import com.elbera.communityclient.utils.Utils;

public class CollectionShopAdapter extends BaseAdp {
    /**
     * This field hides the inherited inflater inside this class, and the constructor fills it.
     */
    private LayoutInflater mInflater;

    public CollectionShopAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_collection_shop, null);
            holder.mShopIv = (ImageView) convertView.findViewById(R.id.iv_collection_product);
            holder.mShopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_price);
            holder.mShopTypeTv = (TextView) convertView.findViewById(R.id.tv_shop_type);
            holder.mShopDistanceTv = (TextView) convertView.findViewById(R.id.tv_shop_distance);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.collection_ratingbar);
            holder.mWaiIv=(ImageView)convertView.findViewById(R.id.iv_wai);
            holder.mTuanIv=(ImageView)convertView.findViewById(R.id.iv_tuan) ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data data = datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + data.logo, holder.mShopIv);
        holder.mShopNameTv.setText(data.title);
        holder.mShopTypeTv.setText(data.cate_title);
        // The average amount is shown after a currency sign, as received.
        holder.mPriceTv.setText("￥" + data.avg_amount);
        int stars;
        // Integer division of the score total by the comment count, so score "9" over "2" comments
        // gives 4 stars; "0" comments gives 0 stars instead of dividing by zero.
        if ("0".equals(data.comments)){
            stars=0;
        }else {
            stars=Integer.parseInt(data.score)/Integer.parseInt(data.comments);
        }


        LogUtils.e("---------starts",""+stars);
        holder.ratingBar.setRating(stars);
        // Each marker is visible only when its flag is exactly "1"; any other value, including
        // null, hides it, which also clears the state left by a recycled row.
        if ("1".equals(data.have_waimai)){
            holder.mWaiIv.setVisibility(View.VISIBLE);
        }else {
            holder.mWaiIv.setVisibility(View.GONE);
        }
        if ("1".equals(data.have_tuan)){
            holder.mTuanIv.setVisibility(View.VISIBLE);
        }else {
            holder.mTuanIv.setVisibility(View.GONE);
        }

        // The shop's lat and lng strings must parse as doubles; the user's position is read from
        // the global fields when the row is bound.
        String distace = Utils.getShortDistance(Global.myLat, Global.myLng, Double.parseDouble(data.lat), Double.parseDouble(data.lng));
        holder.mShopDistanceTv.setText(distace);

        return convertView;
    }


    private final class ViewHolder {
        private ImageView mShopIv;
        private TextView mShopNameTv;
        private TextView mShopTypeTv;
        private RatingBar ratingBar;
        private TextView mPriceTv;
        private TextView mShopDistanceTv;
        private ImageView mWaiIv;
        private ImageView mTuanIv;
    }
}
