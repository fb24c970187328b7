/*
 * Binds a list of shop Data records to list rows, inflating one xiaoqu_page_items row per record
 * and reusing recycled rows through a ViewHolder kept in the row's tag. getView fills the logo,
 * title, sales, delivery time, fee, distance, minimum order and rating. It shows each of three
 * promotion rows only when that promotion's title is non-empty. Tapping a row's shop_items_ly
 * opens WaimaiDetailsActivity with the shop's title and shop_id. The constructor stores the
 * caller's list as given, and getCount and getView read it on every call.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.WaimaiDetailsActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class XiaoQuHomeShopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Same list object the caller passed in; getCount and getView read it directly, so the rows
	 * reflect whatever that list holds when the list view next asks.
	 */
	private List<Data> items;
	private Context context;

	public XiaoQuHomeShopAdapter(Context context, List<Data> items) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// One row per Data record; an empty list gives a list with no rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is on offer. The layout is then inflated and
		// each child is looked up once, and the holder is stored in the tag so that later reuse
		// skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xiaoqu_page_items, null);

			holder.shop_icon = (ImageView) convertView
					.findViewById(R.id.shop_icon);
			holder.shop_title = (TextView) convertView
					.findViewById(R.id.shop_title);
			holder.sale_count = (TextView) convertView
					.findViewById(R.id.sale_count);
			holder.send_price = (TextView) convertView
					.findViewById(R.id.send_price);
			holder.diatance_lable = (TextView) convertView
					.findViewById(R.id.diatance_lable);
			holder.send_time = (TextView) convertView
					.findViewById(R.id.send_time);

			holder.shop_items_ly = (LinearLayout) convertView
					.findViewById(R.id.shop_items_ly);

			holder.distribution_price = (TextView) convertView
					.findViewById(R.id.distribution_price);

			holder.shoudan_tv = (TextView) convertView
					.findViewById(R.id.shoudan_tv);
			holder.manjian_tv = (TextView) convertView
					.findViewById(R.id.manjian_tv);
			holder.pay_method_tv = (TextView) convertView
					.findViewById(R.id.pay_method_tv);

			holder.xiaoqu_group_score_rb = (RatingBar) convertView
					.findViewById(R.id.xiaoqu_group_score_rb);
			
			holder.shoudan_rl = (RelativeLayout) convertView
					.findViewById(R.id.shoudan_rl);
			holder.manjian_ly = (RelativeLayout) convertView
					.findViewById(R.id.manjian_ly);
			holder.pay_method = (RelativeLayout) convertView
					.findViewById(R.id.pay_method);

			convertView.setTag(holder);
		} else {
			// Recycled row: its holder comes back from the tag. Every field below is rewritten
			// because the row may still show an earlier shop.
			holder = (ViewHolder) convertView.getTag();
		}
		// The image path is Api.IMAGE_ADDRESS with the record's logo appended, e.g. logo "a.png"
		// becomes IMAGE_ADDRESS + "a.png".
		Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).logo,
				holder.shop_icon);
		holder.shop_title.setText(items.get(position).title);
		holder.sale_count.setText("已售" + items.get(position).orders + "份");
		holder.send_time.setText(items.get(position).pei_time + "分钟送达");

		// freight_price arrives as a string and is compared after parsing. "0" or "0.00" parse to
		// zero and show the free-delivery label; "3" shows "¥3配送费|". The trailing bar separates
		// this label from the next one on the line.
		if (Float.parseFloat(items.get(position).freight_price) == 0) {
			holder.distribution_price.setText("免配送费|");
		} else {
			holder.distribution_price.setText("¥"
					+ items.get(position).freight_price + "配送费|");
		}

		// An empty score sets the stars to zero, so a recycled row never keeps the previous shop's
		// rating. Otherwise the string, e.g. "4.5", is parsed as the rating.
		if (Utils.isEmpty(items.get(position).score)) {
			holder.xiaoqu_group_score_rb.setRating(0);

		} else {
			holder.xiaoqu_group_score_rb.setRating(Float
					.valueOf(items.get(position).score));

		}

		// A fresh listener is set on every bind, replacing the one from the row's previous use. It
		// captures this call's position, so a tap opens the shop the row shows now.
		holder.shop_items_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WaimaiDetailsActivity.class);
				intent.putExtra("title", items.get(position).title);
				intent.putExtra("shop_id", items.get(position).shop_id);
				context.startActivity(intent);

			}
		});
		holder.diatance_lable.setText(items.get(position).juli_label);
		holder.send_price.setText("¥" + items.get(position).min_amount + "起送|");

		// Each promotion row is shown only for a non-empty title and set to GONE otherwise. The
		// GONE branches matter because a recycled row could still carry an earlier shop's badge.
		if (!items.get(position).first_amount_title.equals("")) {
			holder.shoudan_rl.setVisibility(View.VISIBLE);
			
			holder.shoudan_tv.setText(items.get(position).first_amount_title);
		} else {
			holder.shoudan_rl.setVisibility(View.GONE);
		}

		if (!items.get(position).youhui_title.equals("")) {
			holder.manjian_ly.setVisibility(View.VISIBLE);
			holder.manjian_tv.setText(items.get(position).youhui_title);
		} else {
			holder.manjian_ly.setVisibility(View.GONE);

		}
		if (!items.get(position).online_pay_title.equals("")) {

			holder.pay_method.setVisibility(View.VISIBLE);
			holder.pay_method_tv.setText(items.get(position).online_pay_title);
		} else {
			holder.pay_method.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so recycled rows skip the lookups; it is filled once, when the
	 * row is inflated.
	 */
	private final class ViewHolder {
		private ImageView shop_icon;
		private TextView shop_title, sale_count, send_price, distribution_price,
				shoudan_tv, manjian_tv, pay_method_tv, shop_addr,
				diatance_lable, send_time;
		private LinearLayout shop_items_ly;

		private RelativeLayout shoudan_rl, manjian_ly, pay_method;

		private RatingBar xiaoqu_group_score_rb;
	}
}
