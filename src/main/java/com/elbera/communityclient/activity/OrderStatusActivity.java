/*
 * Shows one filtered, paged list of the member's orders for the status passed in the intent, and
 * opens the matching details screen when a row is tapped. Each resume resets to page 1 and
 * requests the server type code for that status. initData(type) stores the code and wires
 * pull-down (reload page 1) and pull-up (next page) to the same request. onSuccesOperation keeps
 * only orders from six known sources, and pageNum decides whether it replaces the adapter data
 * (page 1) or appends to it.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.MineOrderAdapter;
import com.elbera.communityclient.model.AllOrder;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView listView;
	private TextView titleName;
	private String status;
	private String type;
	private List<AllOrder> datas = new ArrayList<AllOrder>();
	int pageNum = 1;
	private MineOrderAdapter adapter;
	private ImageView mBack;
	private ImageView mEmptyIv;
	/**
	 * Static handle to the most recently created screen, set in initView.
	 */
	public static OrderStatusActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_status);
		status = getIntent().getStringExtra("status");
		initView();
		 onCrash();
	}

	@Override
	protected void initView() {
		instance = this;
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		adapter = new MineOrderAdapter(this);
		listView = (PullToRefreshListView) findViewById(R.id.order_listview);
		mEmptyIv = (ImageView) findViewById(R.id.iv_empty);
		listView.setEmptyView(mEmptyIv);
		listView.setAdapter(adapter);
		
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// Click positions count the inner ListView's header views, so the header count is
				// subtracted before indexing the adapter data.
				AllOrder allOrder = adapter.getDatas().get(position - listView.getRefreshableView().getHeaderViewsCount());
				String order_id = allOrder.order_id;
				Global.jifen = allOrder.jifen;
				i.putExtra("order_id", order_id);
				// Rows reach the adapter only if from is one of these six values, so each row has
				// a details screen here.
				if ("waimai".equals(allOrder.from)) {
					i.setClass(getContext(), MarketOrderDetails.class);
				} else if ("paotui".equals(allOrder.from)) {
					i.setClass(getContext(), RunOrderDetailsActivity.class);
				} else if ("tuan".equals(allOrder.from)) {
					i.setClass(getContext(), GroupOrderDetailsActivity.class);
				} else if ("house".equals(allOrder.from)) {
					i.setClass(getContext(),
							HouseKeepOrderDetailsActivity.class);
				} else if ("weixiu".equals(allOrder.from)) {
					i.setClass(getContext(),
							RepairOrderDetailsActivity.class);
				} else if ("maidan".equals(allOrder.from)) {
					i.setClass(
							getContext(),
							DiscountOrderDetailsActivity.class);
				}
				startActivity(i);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		pageNum = 1;
		// The status extra must be set; use only changes the title and sends no request, while
		// wait, evaluate and cancle map to type codes 1, 2 and 3.
		if (status.equals("wait")) {
			mTitleName.setText("待支付");
			// Runs on every resume from page 1, so coming back after paging shows each order once.
			request("client/member/order/items_all", "" + pageNum, "1", true);
			initData("1");
		} else if (status.equals("use")) {
			mTitleName.setText("待使用");
		}else if (status.equals("evaluate")) {
			mTitleName.setText("待评价");
			request("client/member/order/items_all", "" + pageNum, "2", true);
			initData("2");
		}else if (status.equals("cancle")) {
			mTitleName.setText("取消");
			request("client/member/order/items_all", "" + pageNum, "3", true);
			initData("3");
		}
	}
	public void initData(final String type) {
		this.type = type;

		// Each call replaces the refresh listener, which keeps the type captured here.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNum = 1;
				request("client/member/order/items_all", "" + pageNum, type, false);
				// FinishRefresh ends the spinner on a later main-thread pass, not when the
				// response arrives, so the list can update after the spinner is gone.
				new FinishRefresh().execute();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageNum advances before the request, so the response handler sees a value above
				// 1 and appends.
				pageNum++;
				request("client/member/order/items_all", "" + pageNum, type, false);
				new FinishRefresh().execute();
			}
		});
	}

	public void request(String url, String page, String type, boolean is_first) {
		RequestParams params = new RequestParams(this);
		JSONObject object = new JSONObject();
		try {
			object.put("page", page);
			object.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = object.toString();
		params.addFormDataPart("data", data);
		// Only the first load shows the blocking progress dialog; refreshes rely on the list's own
		// spinner.
		if (is_first) {
			ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
		}
		HttpUtil.post(url, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		switch (url) {
		case "client/member/order/items_all":
			ProgressHUD.dismiss();
			try {
				if (apiResponse.error.equals("0")) {

					datas = apiResponse.data.orders;
					List<AllOrder> allOrders = new ArrayList<AllOrder>();
					// Filtering example: a page of 10 orders with 2 whose from is none of the six
					// values adds 8 rows.
					for (int i = 0; i < datas.size(); i++) {
						if ( datas.get(i).from.equals("waimai")
								|| datas.get(i).from.equals("paotui")
								|| datas.get(i).from.equals("tuan")
								|| datas.get(i).from.equals("house")
								|| datas.get(i).from.equals("weixiu")
								|| datas.get(i).from.equals("maidan")) {
							allOrders.add(datas.get(i));
						}  
					}
					Log.e("+++++++++++","allOrders===="+allOrders.size());
					// Page 1 replaces the list so a reload does not duplicate rows; later pages
					// are appended.
					if (pageNum == 1) {
						adapter.setDatas(allOrders);
						adapter.notifyDataSetChanged();
					} else {
						adapter.appendDatas(allOrders);
						adapter.notifyDataSetChanged();
					}
				} else {
					Utils.tipDialog(this, apiResponse.message);
				}
			} catch (Exception e) {
				Toast.makeText(OrderStatusActivity.this,
						R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
				Utils.saveCrashInfo2File(e);
			}
			break;
		 case "client/order/confirm":
			 ProgressHUD.dismiss();
			 try {
				 if (apiResponse.error.equals("0")) {
					 Toast.makeText(getContext(), "确认订单完成", Toast.LENGTH_SHORT).show();
					 // After a successful confirm the list reloads from page 1 with the stored
					 // type, and an order_pay_refresh event is posted for other subscribers.
					 pageNum = 1;
					 EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
					 request("client/member/order/items_all", "" + pageNum, type, false);
				 } else {
					 Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
				 }
			 } catch (Exception e) {
				 Toast.makeText(OrderStatusActivity.this,
						 R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
				 Utils.saveCrashInfo2File(e);
			 }
			 break; 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}

	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		ProgressHUD.dismiss();
		// Code 1003 is reported as a network problem and 1001 or 1004 as a busy server; other
		// codes only dismiss the progress dialog.
		if (code == 1003) {
			Utils.tipDialog(this, "网络可能异常,请检查网络");
		} else if (code == 1001 || code == 1004) {
			Utils.tipDialog(this, "服务器繁忙");
		}
	}
	/**
	 * An empty background task whose onPostExecute runs on the main thread, so onRefreshComplete
	 * is called after the refresh callback has returned.
	 */
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.onRefreshComplete();
		}
	}
}
