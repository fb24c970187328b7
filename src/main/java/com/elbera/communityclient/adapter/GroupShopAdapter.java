/*
 * Binds a list of shop Data records to rows of the adapter_group_shop layout, one shop per row,
 * with logo, average rating, feature badges, name, average cost, category and distance label. The
 * caller hands over the list through setItems, and getCount reads it on each call, so a null list
 * shows as an empty list rather than failing. getView inflates a row once, caches its child views
 * in a ViewHolder stored as the view's tag, and on reuse rebinds every field from the item at that
 * position.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class GroupShopAdapter extends BaseAdapter {
	
	/**
	 * Held by reference exactly as passed to setItems; null until then, which getCount turns into
	 * zero rows.
	 */
	List<Data> items;

	private Context context;
	LayoutInflater mInflater;

	public GroupShopAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the list and notifies no observers, so the list view shows the new items after
	 * notifyDataSetChanged is called on this adapter.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_group_shop, null);
			holder.mPicIv = (ImageView) convertView
					.findViewById(R.id.group_pic);
			holder.mTuanIv = (ImageView) convertView
					.findViewById(R.id.tuan_iv);
			holder.mQuanIv = (ImageView) convertView
					.findViewById(R.id.quan_iv);
			holder.mHuiIv = (ImageView) convertView
					.findViewById(R.id.hui_iv);
			holder.mWaiIv = (ImageView) convertView
					.findViewById(R.id.wai_iv);
			holder.mScoreRb = (RatingBar) convertView
					.findViewById(R.id.group_score_rb);
			holder.mGoodsNameTv = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.mScoreTv = (TextView) convertView
					.findViewById(R.id.score_tv);
			holder.mCostTv = (TextView) convertView
					.findViewById(R.id.cost_tv);
			holder.mTypeTv = (TextView) convertView
					.findViewById(R.id.group_type);
			holder.mJuliTv = (TextView) convertView
					.findViewById(R.id.group_juli);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			Utils.displayImage(Api.IMAGE_ADDRESS+items.get(position).logo, holder.mPicIv);
		
		// The rating is total score divided by comment count: score "45" with comments "10" gives
		// 4.5, shown as "4.5分" and as 4.5 on the bar. With no comments, empty or "0", the text
		// stays "0.0" and the bar is cleared, which also avoids dividing by zero.
		String score = "0.0";
		if (!Utils.isEmpty(items.get(position).comments)
				&& !items.get(position).comments.equals("0")) {
			// Both strings go through Float.parseFloat, so a non-numeric score or comments value
			// throws NumberFormatException out of getView.
			score = Utils.setFormat("#.#",
					"" + Float.parseFloat(items.get(position).score)
							/ Float.parseFloat(items.get(position).comments));
			holder.mScoreRb
					.setRating(Float.parseFloat(items.get(position).score)
							/ ((Float.parseFloat(items.get(position).comments)))
							);
		} else {
			holder.mScoreRb.setRating(0.0F);
		}
		holder.mScoreTv.setText(score + "分");
     // Each badge is set visible or gone in both branches, because a recycled row would otherwise
     // keep the badges of the shop it showed before.
     if(items.get(position).have_quan.equals("1")){
    	 holder.mQuanIv.setVisibility(View.VISIBLE);
    	 holder.mQuanIv.setImageResource(R.mipmap.icon_group_quan);
     }else{
    	 holder.mQuanIv.setVisibility(View.GONE);
     }
     if(items.get(position).have_tuan.equals("1")){
    	 holder.mTuanIv.setVisibility(View.VISIBLE);
    	 holder.mTuanIv.setImageResource(R.mipmap.icon_tuan);
     }else{
    	 holder.mTuanIv.setVisibility(View.GONE);
     }
     if(items.get(position).have_waimai.equals("1")){
    	 holder.mWaiIv.setVisibility(View.VISIBLE);
    	 holder.mWaiIv.setImageResource(R.mipmap.icon_group_wai);
     }else{
    	 holder.mWaiIv.setVisibility(View.GONE);
     }
     if(items.get(position).have_tuan.equals("1")){
    	 holder.mHuiIv.setVisibility(View.VISIBLE);
    	 holder.mHuiIv.setImageResource(R.mipmap.icon_group_hui);
     }else{
    	 holder.mHuiIv.setVisibility(View.GONE);
     }

     holder.mGoodsNameTv.setText(items.get(position).title);
     holder.mCostTv.setText("¥"+items.get(position).avg_amount);
     holder.mTypeTv.setText(items.get(position).cate_title);
     holder.mJuliTv.setText(items.get(position).juli_label);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPicIv;
		private ImageView mTuanIv,mQuanIv,mHuiIv,mWaiIv;
		private RatingBar mScoreRb;
		private TextView mGoodsNameTv, mScoreTv,mCostTv,mTypeTv,mJuliTv;
		
	}

}
