/*
 * Shows a paged list of shops near the user's stored location and opens a detail screen for the
 * tapped shop. requestMarket posts the coordinates, page number and city code and shows a loading
 * dialog. The reply comes back through onSuccesOperation or onFailureOperation, matched by URL.
 * The pull handlers set pageNum and isRefresh before each request, and isRefresh decides whether
 * the reply replaces the list or is appended to it. A full page keeps pull-up paging enabled; a
 * shorter page allows only pull-down reloads.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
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
import com.elbera.communityclient.adapter.MarketAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows gathered across every loaded page; the adapter is handed this list after each
	 * successful reply.
	 */
	private List<Data> items = new ArrayList<Data>();
	PullToRefreshListView listView;
	MarketAdapter adapter;
	/**
	 * Number of rows in the most recent reply, compared with Global.PAGESIZE to tell whether more
	 * pages may exist.
	 */
	int itemCount;
	/**
	 * Page to request next: reset to 1 on pull-down and incremented on pull-up.
	 */
	int pageNum = 1;
	/**
	 * True when the next successful reply should replace items rather than extend it; it starts
	 * true so the first load fills an empty list.
	 */
	boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);
		initView();
		onCrash();
	}

	@Override
	protected void initView() {
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mTitleBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("超市");
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new MarketAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				position -= ((ListView) parent).getHeaderViewsCount();   // the pull-to-refresh header comes first
				// Taps are ignored whenever Utils.isFastDoubleClick returns true.
				if (!Utils.isFastDoubleClick()) {
					Intent intent = new Intent();
					// Items whose tmpl_type is exactly "waimai" open WaimaiDetailsActivity; any
					// other value opens MarketDetailsActivity, which also receives cate_id.
					if (items.get(position).tmpl_type.equals("waimai")) {
						intent.setClass(MarketListActivity.this,
						        WaimaiDetailsActivity.class);
						intent.putExtra("shop_id", items.get(position).shop_id);
						intent.putExtra("title", items.get(position).title);
						intent.putExtra("yy_status",
						        items.get(position).yy_status);
						intent.putExtra("yysj_status",
						        items.get(position).yysj_status);
						startActivity(intent);
					} else {
						intent.setClass(MarketListActivity.this,
						        MarketDetailsActivity.class);
						intent.putExtra("shop_id", items.get(position).shop_id);
						intent.putExtra("cate_id", items.get(position).cate_id);
						intent.putExtra("title", items.get(position).title);
						intent.putExtra("yy_status",
						        items.get(position).yy_status);
						intent.putExtra("yysj_status",
						        items.get(position).yysj_status);
						startActivity(intent);
					}

				}

			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(MarketListActivity.this,
				        System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME
				                | DateUtils.FORMAT_SHOW_DATE
				                | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reload the list from the first page.

				pageNum = 1;
				// A short page may have set the mode to PULL_FROM_START, so both directions are
				// enabled again before reloading page one.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				isRefresh = true;
				requestMarket(pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up moves to the next page and clears isRefresh, so the reply is appended to
				// the rows already shown.
				pageNum++;
				isRefresh = false;
				requestMarket(pageNum);
			}
		});
		// The first load uses page 1 with isRefresh still at its initial true.
		requestMarket(1);
	}

	/**
	 * The parameter shadows the field, so the page sent is whatever the caller passes.
	 */
	private void requestMarket(int pageNum) {
		RequestParams params = new RequestParams(MarketListActivity.this);
		JSONObject obj = new JSONObject();
		try {
			// Latitude and longitude are sent as strings; the page stays a number.
			obj.put("lat", Global.point.getLatitude() + "");
			obj.put("lng", Global.point.getLongitude() + "");
			obj.put("page", pageNum);
		} catch (JSONException e) {
			// A JSON failure is only printed, and the request is still sent with whatever fields
			// were already added.
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		params.addFormDataPart("city_code", Global.city_code);
		ProgressHUD.showLoadingMessage(MarketListActivity.this, "正在载入...",
		        false);
		// Passing this as the callback routes the reply to onSuccesOperation or onFailureOperation
		// with this same URL string.
		HttpUtil.post("client/waimai/shop/marketitems", params, this);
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
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		switch (url) {
			// This label must match the URL used in requestMarket, or replies are ignored.
			case "client/waimai/shop/marketitems":
				ProgressHUD.dismiss();
				try {
					// error "0" means success; any other value shows the server message, and
					// onRefreshComplete is also called on that path.
					if (apiResponse.error.equals("0")) {
						itemCount = apiResponse.data.items.size();
						if (isRefresh) {
							items.clear();
						}
						for (int i = 0; i < itemCount; i++) {
							items.add(apiResponse.data.items.get(i));
						}
						Log.e("+++++++++", "j=" + itemCount);
						// With a page size of 10, for example, a reply of 10 rows keeps pull-up
						// enabled, while 7 rows shows the "no more data" toast and leaves only
						// pull-down.
						if (itemCount == Global.PAGESIZE) {
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							Toast.makeText(MarketListActivity.this,
							        "没有更多数据了", Toast.LENGTH_SHORT).show();
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						adapter.setDatas(items);
						adapter.notifyDataSetChanged();
						// This stops the pull indicator once the adapter has the new rows.
						listView.onRefreshComplete();
					} else {
						Utils.tipDialog(this, apiResponse.message);
						listView.onRefreshComplete();
					}
				} catch (Exception e) {
					// Any exception while handling the reply, such as missing data, shows a toast
					// and is written to a crash file.
					Toast.makeText(this, R.string.程序出现了异常, 0).show();
					Utils.saveCrashInfo2File(e);
				}
				break;
		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		// On a network failure the loading dialog is closed, a message is shown and the pull
		// indicator is stopped.
		ProgressHUD.dismiss();
		Utils.tipDialog(MarketListActivity.this, "网络异常请检查网网络");
		listView.onRefreshComplete();
	}
}
