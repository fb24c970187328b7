/*
 * Binds discount-payment ("maidan") orders from BaseAdp's datas list, using the inflater and
 * context that BaseAdp supplies. Each row shows the shop logo and title, original and paid prices,
 * order time and status label. One action button is chosen from order_status, pay_status and
 * comment_status: unpaid new orders open OrderPayActivity, finished uncommented orders open
 * EvaluationPeopleActivity, commented ones show a gray label, and all others hide it.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.utils.Utils;

public class DiscountOderAdapter extends BaseAdp {

	public DiscountOderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.adapter_discount_my_order, null);
			holder.shopPhoto = (ImageView) convertView
					.findViewById(R.id.iv_shop_photo);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tv_market_shop_name);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_product_amount);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			holder.orderCommonBtn = (TextView) convertView
					.findViewById(R.id.tv_comment_btn);
			holder.cancelBtn = (TextView) convertView.findViewById(R.id.tv_cancle_btn);
			holder.orderType = (TextView) convertView.findViewById(R.id.order_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listeners below capture this row's order, not a later one.
		final Data data = datas.get(position);
		final Shop shop = data.shop;
		Utils.displayImage(Api.IMAGE_ADDRESS + data.shop_logo,
				holder.shopPhoto);

		holder.shopName.setText(data.shop_title);// 店铺名称

		// Original price is paid amount plus discount, e.g. amount "80" and order_youhui "20"
		// shows ￥100.00; a null or non-numeric value throws NumberFormatException.
		Double totalPrice = Double.parseDouble(data.amount) + Double.parseDouble(data.order_youhui);
		holder.amount.setText("￥" + String.format("%.2f", totalPrice)); // 原价
		holder.price.setText("￥" + data.amount);  // 现价

		String time = Utils.convertDate(data.dateline,"yyyy-MM-dd HH:mm");
		holder.orderTime.setText(time);  //下单时间
		holder.orderType.setText(data.order_status_label);  //状态

		// The cancel button's visibility is set on every bind, since a recycled row may still show
		// it. No click listener is attached here.
		if ("0".equals(data.order_status)) {
			holder.cancelBtn.setVisibility(View.VISIBLE);
		} else {
			holder.cancelBtn.setVisibility(View.GONE);
		}

		// The constant-first equals form treats a null status as a mismatch instead of throwing.
		if ("0".equals(data.order_status)
				&& "0".equals(data.pay_status)) {
			holder.orderCommonBtn.setVisibility(View.VISIBLE);
			// The theme background is set again because a recycled row may still carry the gray
			// one from the commented case.
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			holder.orderCommonBtn.setText("去支付");
			holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							OrderPayActivity.class);
					// Passes the paid amount and discount separately so the payment screen
					// receives both values.
					i.putExtra("type", "maidan");
					i.putExtra("order_id", data.order_id);
					i.putExtra("amount", data.amount);
					i.putExtra("you_hui", data.order_youhui);
					context.startActivity(i);

				}
			});
		} else if ("8".equals(data.order_status)
				&& "0".equals(data.comment_status)) {
			holder.orderCommonBtn.setVisibility(View.VISIBLE);
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			holder.orderCommonBtn.setText("去评价");
			holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							context,
							EvaluationPeopleActivity.class);
					i.putExtra("type", "maidan");
					i.putExtra("order_id", data.order_id);
					i.putExtra("point", data.jifen);
					context.startActivity(i);
				}
			});
		} else if ("8".equals(data.order_status)
				&& "1".equals(data.comment_status)) {
			holder.orderCommonBtn.setVisibility(View.VISIBLE);
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			// The gray background replaces the theme one set just above, and any click listener
			// left on a recycled view is cleared.
			holder.orderCommonBtn.setText("已评价");
			holder.orderCommonBtn.setOnClickListener(null);
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_common_btn_gray);
		} else {
			// Any other combination, for example order_status "0" with pay_status "1", hides the
			// button. Its old listener stays attached but cannot be clicked.
			holder.orderCommonBtn.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		private ImageView shopPhoto;
		private TextView shopName;
		private TextView price;
		private TextView orderTime;
		private TextView orderCommonBtn;
		private TextView cancelBtn;
		private TextView amount;
		private ImageView marketType;
		private TextView orderType;
	}

}
