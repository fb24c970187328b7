/*
 * Renders each errand order in the inherited data list as a list row, and wires the row's buttons
 * to actions for that order. getView picks labels and an icon from the order type. It then picks
 * one action for the shared action button from the order status, payment status, comment status
 * and, for purchases, two amounts. Payment and review open other screens with the order id in the
 * intent, while confirming and cancelling post a JSON body to the server. Cancel stores the tapped
 * position in a field that its success callback later uses to drop the row, and both server calls
 * post an EventBus event on success.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.activity.RunOrderActivity;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.RunOrder;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RunOderAdapter extends BaseAdp {
	
	/**
	 * Position of the row whose cancel button was tapped last. The click handler writes it just
	 * before the cancel request, and that request's success callback reads it to remove the row.
	 */
	private int cancelPosition;
	
	public RunOderAdapter(Context context){
		super(context);
	}

	/**
	 * Binds one row from datas at position, reusing the recycled view's ViewHolder when
	 * convertView is not null. Every view whose state differs between branches is set on each
	 * call, because a recycled row otherwise keeps what the previous order showed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_run_my_order, null);
			holder.orderType = (TextView) convertView.findViewById(R.id.run_order_type);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.tv_run_order_status);
			holder.addressType = (TextView) convertView.findViewById(R.id.tv_address_type);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.productIcon = (ImageView) convertView.findViewById(R.id.iv_run_product_icon);
			holder.productType = (TextView) convertView.findViewById(R.id.tv_product_type);
			holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.cancelBtn = (TextView) convertView.findViewById(R.id.cancel_order_btn);
			holder.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_run_comment_btn);
			
			holder.mConentLl = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.phoneLl = (LinearLayout) convertView.findViewById(R.id.ll_phone);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_service_phone);
			// The holder is stored as the view tag, so later binds of this view skip the
			// findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Data data = datas.get(position);
		final RunOrder order = data.order;
		// Resets to the default layout first. Only the queue branch below swaps the content block
		// for the phone block, and without this reset a recycled queue row would keep the content
		// hidden for other types.
		holder.mConentLl.setVisibility(View.VISIBLE);
		holder.phoneLl.setVisibility(View.GONE);
		
        // The type decides the title, icon and captions, and each branch shows intro plus addr and
        // house joined with no separator. For example, addr "Main St 5" and house "Room 3" give
        // "Main St 5Room 3". Unknown types fall to the last branch.
        if ("buy".equals(order.type)) {
        	holder.orderType.setText("帮我买");
        	holder.productIcon.setImageResource(R.mipmap.order_product_name);
        	holder.productType.setText("要求及描叙 :");
        	holder.productName.setText(data.intro);
        	
        	holder.addressType.setText("收货地址 :");
        	holder.address.setText(data.addr + data.house);
        	
		} else if ("song".equals(order.type)) {
			holder.orderType.setText("帮我送");
			holder.productIcon.setImageResource(R.mipmap.order_product_name);
			holder.productType.setText("要求及描叙 :");
			holder.productName.setText(data.intro);
			
			holder.addressType.setText("收货地址 :");
			holder.address.setText(data.addr + data.house);
			
		} else if ("seat".equals(order.type)) {
			holder.orderType.setText("餐馆占座");
			
			holder.productType.setText("服务描叙 :");
			holder.productIcon.setImageResource(R.mipmap.icon_order_seat);
			holder.productName.setText(data.intro);
			
			holder.addressType.setText("服务地址 :");
			holder.address.setText(data.addr + data.house);
			
		} else if ("chongwu".equals(order.type)) {
			holder.orderType.setText("宠物照顾");
			holder.productType.setText("照看宠物要求 :");
			holder.productIcon.setImageResource(R.mipmap.icon_order_pet);
			
			holder.productName.setText(data.intro);
			
			holder.addressType.setText("服务地址 :");
			holder.address.setText(data.addr + data.house);
			
		} else if ("paidui".equals(order.type)) {
			// Queue orders show the contact number in place of the product block, so productType
			// and the icon are not set here.
			holder.mConentLl.setVisibility(View.GONE);
			holder.phoneLl.setVisibility(View.VISIBLE);
			holder.orderType.setText("代排队");
			holder.productName.setText(data.intro);
			
			holder.addressType.setText("排队地址 :");
			holder.address.setText(data.addr + data.house);
			holder.phoneTv.setText(data.mobile);
		} else {
			holder.productIcon.setImageResource(R.mipmap.icon_order_other);
			holder.orderType.setText("其他");
			holder.productType.setText("服务要求 :");
			holder.productName.setText(data.intro);
			
			holder.addressType.setText("服务地址 :");
			holder.address.setText(data.addr+data.house);
		}
        
        // The status text is shown exactly as the server labelled it.
        holder.orderStatus.setText(data.order_status_label);
        
        // The cancel button appears only for status "0". It is hidden otherwise so a recycled row
        // cannot show it for an order in another status.
        if ("0".equals(data.order_status)) {
        	holder.cancelBtn.setVisibility(View.VISIBLE);
        	holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records the row before the request so the success callback knows which entry
					// to remove.
					cancelPosition = position;
					requestCancleOrder("client/order/cancel", data.order_id);
				}
			});
		}else {
			holder.cancelBtn.setVisibility(View.GONE);
		}
        
        // Cleared first because the gray-button branches below set no listener. Without this, a
        // recycled row would still run the previous order's pay, confirm or review action.
        holder.orderCommonBtn.setOnClickListener(null);
        // Branches are tested in order and the first match wins. Every branch makes the button
        // visible, so it always shows either an action or a plain status.
        if("0".equals(data.order_status) && "0".equals(data.pay_status)) { // 0 待支付
        	holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
    		holder.orderCommonBtn.setText("去支付");
    		holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
					// OrderPayActivity gets pay mode "one" for the first payment, with amount and
					// order_youhui passed as the server sent them.
					Intent i = new Intent(context,OrderPayActivity.class);
					i.putExtra("pay", "one");
					i.putExtra("type", "paotui");
					i.putExtra("order_id", data.order_id);
					i.putExtra("amount", data.amount);
					i.putExtra("you_hui", data.order_youhui);
	            	context.startActivity(i);
    			}
    		});
    		
    	} else if ("4".equals(data.order_status) && !"buy".equals(order.type) ) {
    		// Status "4" for any type except "buy" lets the user confirm completion directly.
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
    		holder.orderCommonBtn.setText("确认完成");
    		holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				requestConfrimOrder("client/order/confirm", data.order_id);
    			}
    		});
    		
    	} else if ("5".equals(data.order_status) &&"buy".equals(order.type) && Double.parseDouble(order.danbao_amount) != Double.parseDouble(order.jiesuan_amount)) {
    		// For a "buy" order at status "5", danbao_amount and jiesuan_amount are parsed as
    		// doubles and compared exactly. When they differ, this branch asks for the difference
    		// to be paid.
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
    		holder.orderCommonBtn.setText("需补差价");
    		holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				// 需要支付差价
    				Intent i = new Intent(context,OrderPayActivity.class);
					i.putExtra("pay", "two");
					i.putExtra("type", "paotui");
					i.putExtra("order_id", data.order_id);
					// The amount is jiesuan_amount minus danbao_amount, turned into text by
					// concatenation: "25.5" and "20" give 5.5 and send "5.5". This second payment
					// uses pay mode "two" with you_hui fixed at "0.00".
					i.putExtra("amount", Double.parseDouble(order.jiesuan_amount) - Double.parseDouble(order.danbao_amount) +"");
					i.putExtra("you_hui", "0.00");
	            	context.startActivity(i);
    			}
    		});
    		
    	} else if ("5".equals(data.order_status) && "buy".equals(order.type) && Double.parseDouble(order.danbao_amount) == Double.parseDouble(order.jiesuan_amount)) {
    		// Equal amounts on a "buy" order at status "5" need no extra payment, so the button
    		// confirms completion as in the status "4" branch.
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
    		holder.orderCommonBtn.setText("确认完成");
    		holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				// 不需要支付差价
    				requestConfrimOrder("client/order/confirm", data.order_id);
    			}
    		});
    		
    	}  else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
    		// Status "8" with comment_status "0" opens the review screen with the order id,
    		// passing jifen as "point".
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
    		holder.orderCommonBtn.setText("去评价");
    		holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				Intent i = new Intent();
					i.putExtra("type", "paotui");
					i.putExtra("order_id", data.order_id);
					i.putExtra("point", data.jifen);
					i.setClass(context, EvaluationPeopleActivity.class);
					context.startActivity(i);
    				
    			}
    		});
    		
    	} else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
    		// Already reviewed, so the button gets no listener and ends with the gray background,
    		// which is the one set last.
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
    		holder.orderCommonBtn.setText("已评价");
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
    		
    	} else if ("3".equals(data.order_status) || "-1".equals(data.order_status)) {
    		// Status "3" or "-1" shows the server's status label on a gray button with no action,
    		// the same as the fallback branch.
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
    		holder.orderCommonBtn.setText(data.order_status_label);
    		
    	} else { // 其余状态只显示状态文字
    		holder.orderCommonBtn.setVisibility(View.VISIBLE);
    		holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
    		holder.orderCommonBtn.setText(data.order_status_label);
    		
    	}
		return convertView;
	}
	
	/**
	 * 确认订单完成
	 * @param url
	 */
	public void requestConfrimOrder(String url,String order_id) {
		// The cast requires the adapter to be built with a RunOrderActivity context, otherwise it
		// throws ClassCastException. The order id travels as JSON text in the form field "data",
		// e.g. {"order_id":"42"}.
		RequestParams params = new RequestParams((RunOrderActivity) context);
		// The loading dialog opens before the post and is dismissed in both the success and
		// failure callbacks.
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
				// Only error "0" counts as success. Any other reply just closes the dialog, with
				// no message and no refresh event.
				if (apiResponse.error.equals("0")) {
					Toast.makeText(context, "确认订单完成", Toast.LENGTH_SHORT)
							.show();
					// 通知订单列表刷新
					EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
				}
			}

			@Override
			public void onFailureOperation(String url, String msg, int code) {
				// A transport failure closes the dialog without telling the user.
				ProgressHUD.dismiss();
			}

			// These overloads belong to HttpOperation. This request only uses the ApiResponse
			// form, so they stay empty.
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
	 * 取消订单的接口
	 * @param url
	 */
	private void requestCancleOrder(String url,String order_id) {
		// Builds the same "data" form field as the confirm request and has the same requirement on
		// the context type.
		RequestParams params = new RequestParams((RunOrderActivity) context);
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
				// On error "0", the entry at cancelPosition is removed from datas and the list is
				// redrawn at once, then "run_order_refresh" is posted for other listeners.
				if (apiResponse.error.equals("0")) {
					Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT)
							.show();
					
					datas.remove(cancelPosition);
					notifyDataSetChanged();
					
					EventBus.getDefault().post(new RefreshEvent("run_order_refresh"));
				}
			}

			@Override
			public void onFailureOperation(String url, String msg, int code) {
				ProgressHUD.dismiss();
				// Unlike the confirm request, a transport failure here shows a toast.
				Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT)
				.show();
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
	 * Holds the row's views, looked up once at inflation and reused through the view tag.
	 */
	private final class ViewHolder {
		private TextView orderType; // 订单类型，例如：帮我买，帮我送等
		private TextView orderStatus; // 订单的状态，例如：进行中
		/**
		 * Caption shown before the address; its text depends on the order type.
		 */
		private TextView addressType;
		
		private TextView address; // 地址
		private ImageView productIcon; // 产品icon
		/**
		 * Caption shown before the intro text; its text depends on the order type.
		 */
		private TextView productType;
		private TextView productName; // 产品名称
		private TextView cancelBtn; // 取消订单的按钮
		private TextView orderCommonBtn; // 去支付，或者去评价
		private TextView renderTime;
		
		/**
		 * Together with phoneLl, shown only for queue orders; mConentLl is the product block
		 * hidden in that case.
		 */
		private TextView phoneTv;
		private LinearLayout phoneLl;
		private LinearLayout mConentLl;
	}
	
}
