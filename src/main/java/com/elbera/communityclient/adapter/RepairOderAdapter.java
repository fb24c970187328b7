/*
 * Shows repair orders from the inherited datas list, one row per order, and lets the user act on
 * each order from its row. getView fills in the order's icon, category title, formatted time,
 * address and status label. It then picks the action button from order_status, pay_status,
 * comment_status and the deposit versus settlement prices. The pay and evaluate buttons open other
 * activities with the order's extras. The cancel and confirm buttons post {"order_id": ...} as the
 * form field "data" through HttpUtil and show a ProgressHUD while waiting; on success they post a
 * RefreshEvent "order_pay_refresh" on EventBus. Cancel also removes the row whose index a cancel
 * click stored in selectedPosition just before sending its request.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.activity.RepairOrderActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.RunOrder;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairOderAdapter extends BaseAdp {
	/**
	 * Index of the row whose cancel button was clicked last. The cancel callback removes datas at
	 * this index, so a second cancel click before the first reply arrives moves the target to the
	 * second row.
	 */
	private int selectedPosition;
	public static final int REQUEST_PAY_CODE = 400;
	public RepairOderAdapter(Context context) {
		super(context);
	}

	/**
	 * Rows are recycled through the ViewHolder kept in the view tag. A recycled row keeps its
	 * earlier visibility, background, text and listener, so each value that varies between orders
	 * is set again below.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.adapter_house_keep_my_order, null);
			holder.serverType = (ImageView) convertView
					.findViewById(R.id.iv_house_order_type);
			holder.serverName = (TextView) convertView
					.findViewById(R.id.tv_house_server_name);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.tv_house_order_time);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_house_order_address);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.tv_house_order_status);
			holder.cancelBtn = (TextView) convertView
					.findViewById(R.id.cancel_order_btn);
			holder.orderCommonBtn = (TextView) convertView
					.findViewById(R.id.pay_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each Data is expected to carry a non-null order, since its icon, cate_title and prices
		// are read without a check.
		final Data data = datas.get(position);

		final RunOrder order = data.order;

		Utils.displayImage(Api.IMAGE_ADDRESS + order.icon, holder.serverType);

		holder.serverName.setText(order.cate_title);
		// dateline goes through Utils.convertDate with the pattern "yyyy-MM-dd HH:mm".
		String time = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
		holder.orderTime.setText(time);
		holder.address.setText(data.addr);
		holder.orderStatus.setText(data.order_status_label);

		// 待接单只获取取消按钮
		if ("0".equals(data.order_status)) {
			holder.cancelBtn.setVisibility(View.VISIBLE);
			holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedPosition = position;
					requestCancleOrder("client/order/cancel", data.order_id);
				}
			});
		} else {
			holder.cancelBtn.setVisibility(View.GONE);
		}

		// The button is made visible and its listener cleared before the status branches. Several
		// branches below set no listener and rely on this reset.
		holder.orderCommonBtn.setVisibility(View.VISIBLE);
		holder.orderCommonBtn.setOnClickListener(null);

		// Status "0" also shows the cancel button above, so an unpaid pending order shows both
		// cancel and pay.
		if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
			// 待支付
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			holder.orderCommonBtn.setText("去支付");
			holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A first payment ("pay" = "one") passes the order's full amount and its
					// discount unchanged to OrderPayActivity.
					Intent i = new Intent(context, OrderPayActivity.class);
					i.putExtra("pay", "one");
					i.putExtra("type", "weixiu");
					i.putExtra("order_id", data.order_id);
					i.putExtra("amount", data.amount);
					i.putExtra("you_hui", data.order_youhui);
					context.startActivity(i);
				}
			});
		} else if ("4".equals(data.order_status)) {
			// No listener is set here; any click handler from an earlier order was cleared above.
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_common_btn_gray);
			holder.orderCommonBtn.setText("待结算");
		} else if ("5".equals(data.order_status) &&

		Double.parseDouble(order.danbao_amount) < Double
				.parseDouble(order.jiesuan_price)) {
			// 需要补差价
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			// Status "5" with jiesuan_price above danbao_amount means the final price exceeds
			// the deposit; both strings must parse as doubles or getView throws
			// NumberFormatException.
			holder.orderCommonBtn.setText("需补差价");
			holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, OrderPayActivity.class);
					i.putExtra("pay", "two");
					i.putExtra("type", "weixiu");
					i.putExtra("order_id", data.order_id);
					// Amount is the difference in two decimals, e.g. jiesuan 120.5 minus danbao
					// 100 gives "20.50".
					i.putExtra("amount", Utils.setFormat("0.00", (Double.parseDouble(order.jiesuan_price) - Double
							.parseDouble(order.danbao_amount)) + ""));
					// The discount is fixed at "0.00" for the difference payment, because only the
					// computed gap is charged.
					i.putExtra("you_hui", "0.00");
					context.startActivity(i);
				}

			});
		} else if ("5".equals(data.order_status) && Double
				.parseDouble(order.danbao_amount) >= Double
				.parseDouble(order.jiesuan_price)) {
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			// A deposit that covers the final price means nothing more is owed, so the button
			// confirms completion directly.
			holder.orderCommonBtn.setText("确认完成");
			// 确认完成
			holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestConfrimOrder("client/order/confirm", data.order_id);
				}
			});

		} else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
			// 去评价
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			holder.orderCommonBtn.setText("去评价");
			holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("type", "weixiu");
					i.putExtra("order_id", data.order_id);
					// The order's jifen value is passed to the evaluation screen as the "point"
					// extra.
					i.putExtra("point", data.jifen);
					i.setClass(context, EvaluationPeopleActivity.class);
					context.startActivity(i);
				}
			});
		} else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
			// 已评价
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_btn_themecolor);
			holder.orderCommonBtn.setText("已评价");
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_common_btn_gray);
		} else if ("3".equals(data.order_status)) {
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_common_btn_gray);
			holder.orderCommonBtn.setText(data.order_status_label);
		} else {
			holder.orderCommonBtn
					.setBackgroundResource(R.drawable.bg_common_btn_gray);
			holder.orderCommonBtn.setText(data.order_status_label);
		}

		return convertView;
	}

	/**
	 * Confirms completion of an order. Only the ApiResponse overload of the callback acts; the
	 * other three overloads do nothing. When error is "0" the user sees a toast and listeners get
	 * the refresh event. Any other error shows the server's message. On a network failure the HUD
	 * is only dismissed, with no message.
	 */
	public void requestConfrimOrder(String url, String order_id) {

		// The adapter's context is cast to RepairOrderActivity, so both request methods need the
		// adapter to be built with that activity. Any other context throws ClassCastException.
		RequestParams params = new RequestParams(
				(RepairOrderActivity) context);
		// The loading message is not cancelable. Every callback that can arrive (success or
		// failure) dismisses it.
		ProgressHUD.showLoadingMessage(context, "请稍等...", false);

		JSONObject object = new JSONObject();
		try {
			object.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		params.addFormDataPart("data", data);

		HttpUtil.post(url, params, new HttpOperation() {
			@Override
			public void onSuccesOperation(String url, ApiResponse apiResponse) {
				ProgressHUD.dismiss();
				if (apiResponse.error.equals("0")) {
					Toast.makeText(context, "确认订单完成", Toast.LENGTH_SHORT).show();
					// 刷新界面
					EventBus.getDefault().post(new RefreshEvent("order_pay_refresh")); 
				} else {
					Toast.makeText(context, apiResponse.message,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailureOperation(String url, String msg, int code) {
				ProgressHUD.dismiss();
			}

			@Override
			public void onSuccesOperation(String url, MapResponse apiResponse) {

			}

			@Override
			public void onSuccesOperation(String url, WechatRepo apiResponse) {

			}

			@Override
			public void onSuccesOperation(String url, PointResponse apiResponse) {

			}
		});
	}

	/**
	 * Cancels an order with the same request shape as the confirm request. It differs in three
	 * ways: on success it removes the row at selectedPosition and redraws the list, a non-zero
	 * error only dismisses the HUD, and a network failure shows a fixed failure toast.
	 */
	private void requestCancleOrder(String url, String order_id) {
		RequestParams params = new RequestParams(
				(RepairOrderActivity) context);

		JSONObject object = new JSONObject();
		try {
			object.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		params.addFormDataPart("data", data);
		ProgressHUD.showLoadingMessage(context, "正在取消订单", false);
		HttpUtil.post(url, params, new HttpOperation() {
			@Override
			public void onSuccesOperation(String url, ApiResponse apiResponse) {
				ProgressHUD.dismiss();
				if (apiResponse.error.equals("0")) {
					Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
					// The local row is removed right away, and the EventBus refresh below then
					// tells other screens to reload.
					datas.remove(selectedPosition);
					notifyDataSetChanged();
					// 刷新界面
					EventBus.getDefault().post(new RefreshEvent("order_pay_refresh")); 
				}
			}

			@Override
			public void onFailureOperation(String url, String msg, int code) {
				ProgressHUD.dismiss();
				Toast.makeText(context, "取消订单失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccesOperation(String url, MapResponse apiResponse) {

			}

			@Override
			public void onSuccesOperation(String url, WechatRepo apiResponse) {

			}

			@Override
			public void onSuccesOperation(String url, PointResponse apiResponse) {

			}
		});
	}


	private final class ViewHolder {
		private ImageView serverType;
		private TextView serverName;
		private TextView orderTime;
		private TextView address;
		private TextView orderStatus;
		private TextView cancelBtn;
		private TextView orderCommonBtn;
	}

}
