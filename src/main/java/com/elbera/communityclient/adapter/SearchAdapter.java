/*
 * Fills shop search rows from one Data entry per position. Each row shows the logo from the image
 * host, name, category, average price, a star rating from score and comment count, four feature
 * icons and a distance label.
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
import com.elbera.communityclient.utils.LogUtils;
import com.elbera.communityclient.utils.Utils;

public class SearchAdapter extends BaseAdp {

	private LayoutInflater mInflater;

	public SearchAdapter(Context context) {
		super(context);
		// Built from the constructor's context and used only to inflate new rows.
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_search_shop, null);
			holder.mShopIv = (ImageView) convertView.findViewById(R.id.iv_collection_product);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mShopTypeTv = (TextView) convertView.findViewById(R.id.tv_shop_type);
			holder.mShopDistanceTv = (TextView) convertView.findViewById(R.id.tv_shop_distance);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.collection_ratingbar);

			holder.mWaiIv = (ImageView) convertView.findViewById(R.id.iv_wai);
			holder.mTuanIv = (ImageView) convertView.findViewById(R.id.iv_tuan);
			holder.mHuiIv = (ImageView) convertView.findViewById(R.id.iv_hui);
			holder.mQuanIv = (ImageView) convertView.findViewById(R.id.iv_quan);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Data shop = datas.get(position);
		Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo, holder.mShopIv);
		holder.mShopNameTv.setText(shop.title);
		holder.mShopTypeTv.setText(shop.cate_title);
		// avg_amount is shown after a currency sign exactly as the server sent it, with no number
		// formatting.
		holder.mPriceTv.setText("\uffe5" + shop.avg_amount);

		// Stars are the score per comment by integer division, so score "14" over comments "3"
		// gives 4, not 4.67. A comment count of "0" is checked first, which avoids dividing by
		// zero.
		int stars = 0;
		if ("0".equals(shop.comments)) {
			stars = 0;
		} else {
			stars = Integer.parseInt(shop.score) / Integer.parseInt(shop.comments);
		}
		LogUtils.e("---------starts", stars +"");
		holder.ratingBar.setRating(stars);

		// Each flag shows its icon only for "1", and any other value hides it. Both states are set
		// because a recycled row keeps the previous shop's visibility.
		if ("1".equals(shop.have_maidan)) { // 1 有
			holder.mHuiIv.setVisibility(View.VISIBLE);
		} else { // 0 无
			holder.mHuiIv.setVisibility(View.GONE);
		}

		if ("1".equals(shop.have_quan)) {
			holder.mQuanIv.setVisibility(View.VISIBLE);
		} else {
			holder.mQuanIv.setVisibility(View.GONE);
		}

		if ("1".equals(shop.have_waimai)) {
			holder.mWaiIv.setVisibility(View.VISIBLE);
		} else {
			holder.mWaiIv.setVisibility(View.GONE);
		}

		if ("1".equals(shop.have_tuan)) {
			holder.mTuanIv.setVisibility(View.VISIBLE);
		} else {
			holder.mTuanIv.setVisibility(View.GONE);
		}

		holder.mShopDistanceTv.setText(shop.juli_label);

		return convertView;
	}

	/**
	 * Caches the row's views so rebinding a recycled row skips the lookups.
	 */
	private final class ViewHolder {
		private ImageView mShopIv;
		private TextView mShopNameTv;
		private TextView mShopDistanceTv;
		private RatingBar ratingBar;
		private TextView mPriceTv;

		private TextView mShopTypeTv;
		private ImageView mWaiIv; // 外卖
		private ImageView mTuanIv; // 团购
		private ImageView mHuiIv;
		private ImageView mQuanIv; // 优惠券
	}

}
