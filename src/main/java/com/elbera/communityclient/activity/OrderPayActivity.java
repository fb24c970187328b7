/*
 * Lets the user pay one order, described by the intent's type, order id and amount, with one of
 * three methods picked from a single-choice list. Alipay and WeChat go through the inherited pay
 * call with a per-type code. Balance first posts a payment request and, on a success reply, opens
 * a balance dialog with the returned trade number. Every finished payment, a WeChat success event
 * and the back actions end in GoOrder. GoOrder opens the matching order-details screen (or, for
 * yungou, the web page at back_url) and then closes this screen.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.OrderPayAdapter;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.WaiMaiPay;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends PayActivity implements View.OnClickListener{

	private TextView mTitleName;
	private ImageView mBackIv;
	private TextView mOrderidTv, mActualPriceTv;
	NoScrollListView mListView;
	/**
	 * Icons and labels are matched by index, and that index is also the list position copied into
	 * paySelect, so reordering one array means reordering the other and the pay codes in onClick.
	 */
	int[] imags = { R.mipmap.icon_zhifubao, R.mipmap.icon_wechat,R.mipmap.icon_pay_balance };
	String[] infos = { "支付宝", "微信","余额" };
	OrderPayAdapter orderPayAdapter;
	Button mPayBtn;
	String type, order_id, you_hui, amount, hongbao_id;
	float allPrice;
	public static final int PAY_RESULT_CODE = 500;
	private int paySelect = 0;//0支付宝1微信2余额
	String back_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		initView();
	}


	@Override
	protected void initView() {
		// The type extra must be present because it is compared with equals here and in every
		// later branch; yungou orders carry back_url instead of you_hui.
		Intent i = getIntent();
		type = i.getStringExtra("type");
		if(type.equals("yungou")){
			order_id = i.getStringExtra("order_id");// 订单ID
			amount = i.getStringExtra("amount");// 订单总金额
			back_url = i.getStringExtra("back_url");
			allPrice = Float.parseFloat(amount);

		} else{
			order_id = i.getStringExtra("order_id");// 订单ID
			amount = i.getStringExtra("amount");// 订单总金额
			you_hui = i.getStringExtra("you_hui");// 优惠
			// allPrice adds the discount back onto the amount paid, so amount 20.5 and you_hui 3
			// give 23.5; the screen itself shows amount, not this sum.
			allPrice = Float.parseFloat(amount)+Float.parseFloat(you_hui);
		}

		
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("支付页面");
		mOrderidTv = (TextView) findViewById(R.id.tv_order_num);
		mActualPriceTv = (TextView) findViewById(R.id.tv_actual_price);
		mListView = (NoScrollListView) findViewById(R.id.order_pay_listview);
		mPayBtn = (Button) findViewById(R.id.order_pay_btn);
		mOrderidTv.setText(order_id);
		mActualPriceTv.setText("￥" + amount);

		// Single-choice mode plus checking row 0 makes the list start on Alipay, matching the
		// initial paySelect of 0.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		orderPayAdapter = new OrderPayAdapter(this, infos, imags,1);
		mListView.setAdapter(orderPayAdapter);
		mListView.setItemChecked(0, true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The list has only positions 0 to 2, so each click copies its position into
				// paySelect; any other position would keep the previous choice.
				switch (position) {
					case 0:
						paySelect = 0;
						break;
					case 1:
						paySelect = 1;
						break;
					case 2:
						paySelect = 2;
						break;
				}
			}
		});
		mBackIv.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
	}
	/**
	 * Sends hongbao_id, order_id and the payment code as one JSON string in the data form field;
	 * the reply comes back through onSuccesOperation keyed by this url, which also dismisses the
	 * blocking progress dialog shown here.
	 */
	public void requestNum(String url, String hongbao_id, String order_id, String code){
		RequestParams params = new RequestParams(this);
		JSONObject object = new JSONObject();
		try {
			object.put("hongbao_id", hongbao_id);
			object.put("order_id", order_id);
			object.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		params.addFormDataPart("data", data);
		ProgressHUD.showLoadingMessage(this, "请稍等...", false);
		HttpUtil.post(url, params, this);
	}

	/**
	 * Same request shape as requestNum but without hongbao_id, used for balance payment of yungou
	 * orders.
	 */
	public void requestPayWay(String url, String order_id, String code){
		RequestParams params = new RequestParams(this);
		JSONObject object = new JSONObject();
		try {
			object.put("order_id", order_id);
			object.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		params.addFormDataPart("data", data);
		ProgressHUD.showLoadingMessage(this, "请稍等...", false);
		HttpUtil.post(url, params, this);
	}
	/**
	 * Passes the order id, amount and pay-type code to the inherited pay flow; only a true result
	 * moves on to the order screen, so a cancelled or failed payment keeps the user here to choose
	 * again.
	 */
	private void Pay(float tmoney, int paytype) {
		pay(order_id, tmoney, paytype, new WaiMaiPay.OnPayListener() {
			@Override
			public void onFinish(boolean fin) {
				if (fin == true) {
					GoOrder();
				}
			}
		});
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		// Both cases open the same balance dialog with the server's trade number and differ only
		// in where a finished payment leads.
		switch (url) {
			case "client/payment/order":
				ProgressHUD.dismiss();
				try {
					if (apiResponse.error.equals("0")) {
						PayBalanceDialog payBalanceDialog = new PayBalanceDialog(this,order_id,apiResponse.data.trade_no,amount, new PayBalanceDialog.OnPayListener() {
							@Override
							public void onFinish(boolean finish) {
								if(finish){
									Toast.makeText(OrderPayActivity.this, "余额支付成功", Toast.LENGTH_SHORT).show();
									// The refresh event is posted and Global.isAddress set before
									// navigating away, so subscribers to order_pay_refresh hear of
									// the payment.
									EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
									Global.isAddress = true;
									GoOrder();
								}
							}
						});
						payBalanceDialog.show();
					} else {
						Utils.tipDialog(this, apiResponse.message);
					}
				} catch (Exception e) {
					Toast.makeText(OrderPayActivity.this,
							R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
					Utils.saveCrashInfo2File(e);
				}
				break;
			case "client/payment/cloud":
				ProgressHUD.dismiss();
				try {
					if (apiResponse.error.equals("0")) {
						PayBalanceDialog payBalanceDialog = new PayBalanceDialog(this,order_id,apiResponse.data.trade_no,amount, new PayBalanceDialog.OnPayListener() {
							@Override
							public void onFinish(boolean finish) {
								if(finish){
									Toast.makeText(OrderPayActivity.this, "余额支付成功", Toast.LENGTH_SHORT).show();
									// Yungou balance payments go straight to back_url instead of
									// through GoOrder.
									Intent i = new Intent();
									i.setClass(OrderPayActivity.this, WebFirstActivity.class);
									i.putExtra("url", back_url);
									startActivity(i);
									finish();
								}
							}
						});
						payBalanceDialog.show();

					} else {
						Utils.tipDialog(this, apiResponse.message);
					}
				} catch (Exception e) {
					Toast.makeText(OrderPayActivity.this,
							R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
					Utils.saveCrashInfo2File(e);
				}
				break;
		}
	}

	/**
	 * A WeChat payment reported as successful over the event bus leads to the same order screen as
	 * a direct success.
	 */
	@Subscribe
	public void onEventMainThread(RefreshEvent event) {
		if(event.getmMsg().equals("weixin_pay_success")){
			GoOrder();
		}
	}

	/**
	 * Each order type opens its own details screen with the order id, and yungou opens back_url;
	 * finishing afterwards keeps the payment screen off the back stack.
	 */
	private void GoOrder() {
		Intent i = new Intent();
		if (type.equals("waimai")) {
			i.setClass(OrderPayActivity.this, MarketOrderDetails.class);
			i.putExtra("order_id", order_id);
		} else if (type.equals("weixiu")) {
			i.setClass(OrderPayActivity.this, RepairOrderDetailsActivity.class);
			i.putExtra("order_id", order_id);
		} else if (type.equals("house")) {
			i.setClass(OrderPayActivity.this,
					HouseKeepOrderDetailsActivity.class);
			i.putExtra("order_id", order_id);
		} else if (type.equals("tuan")) {
			i.setClass(OrderPayActivity.this, GroupOrderDetailsActivity.class);
			i.putExtra("order_id", order_id);
		} else if (type.equals("paotui")) {
			i.setClass(OrderPayActivity.this, RunOrderDetailsActivity.class);
			i.putExtra("order_id", order_id);
		} else if (type.equals("maidan")) {
			i.setClass(OrderPayActivity.this, DiscountOrderDetailsActivity.class);
			i.putExtra("order_id", order_id);
		} else if (type.equals("yungou")) {
			i.setClass(OrderPayActivity.this, WebFirstActivity.class);
			i.putExtra("url", back_url);
		}
		startActivity(i);
		finish();
	}
	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		ProgressHUD.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// maidan returns to the main screen with Global.Tag set, yungou just closes, and every
			// other type goes to its order details.
			if (type.equals("maidan")) {
				Global.Tag = "Order_Back";
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				startActivity(i);
			}else if (type.equals("yungou")){

			}else{
				Global.isAddress = true;
				GoOrder();
			}
			finish();
			break;
		case R.id.order_pay_btn:
			// Pay codes are 6 and 7 for yungou and 1 and 2 for the other types; balance (position
			// 2) needs a server request before the dialog.
			if(type.equals("yungou")){
				if(paySelect==0){
					Pay(Float.parseFloat(amount), 6);
				}else if(paySelect==1){
					Pay(Float.parseFloat(amount), 7);
				}else if(paySelect==2){
					requestPayWay("client/payment/cloud", order_id, "money");
				}
			}else{
				if(paySelect==0){
					Pay(Float.parseFloat(amount), 1);
				}else if(paySelect==1){
					Pay(Float.parseFloat(amount), 2);
				}else if(paySelect==2){
					requestNum("client/payment/order", hongbao_id, order_id, "money");
				}
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Unlike the title back button, yungou here takes the else branch and reaches back_url
		// through GoOrder.
		super.onBackPressed();
		if (type.equals("maidan")) {
			Global.Tag = "Order_Back";
			Intent i = new Intent();
			i.setClass(OrderPayActivity.this, MainActivity.class);
			startActivity(i);
		} else {
			Global.isAddress = true;
			GoOrder();
		}
		finish();
	}

}
