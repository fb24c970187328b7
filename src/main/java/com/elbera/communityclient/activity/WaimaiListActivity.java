/*
 * Shows a pull-to-refresh list of shops for the location in Global.point and lets the user narrow
 * it through three drop-down popups: categories, areas with their business districts, and a single
 * list of order options. initData fetches the lists behind the popups and the first page of shops.
 * Each popup pick stores a query field (cate_id, area_id, business_id, range or order), resets
 * pageNum to 1, sets isRefresh and calls requestItem again. Replies reach onSuccesOperation,
 * matched on the request url, where isRefresh decides whether shop rows replace or extend the
 * list. Popup picks survive each rebuild of the popup content through the Global *_curPosition
 * fields, which initData resets to -1.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.SecondClassAdapter;
import com.elbera.communityclient.adapter.ShopAdapter;
import com.elbera.communityclient.adapter.WaimaiTypeAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.FirstClassItem;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.SecondClassItem;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ScreenUtils;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 外卖列表页
 *
 */
public class WaimaiListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	TextView mTitleTv;// 标题
	LinearLayout mTypeLl;// 分类
	TextView mTypeTv;
	LinearLayout mSortLl;// 排序
	TextView mSortTv;
	LinearLayout mScreenLl;// 筛选
	TextView mScreenTv;
	private PopupWindow popupWindow;
	private PopupWindow mSortPw;
	private PopupWindow mFilterPW;

	ImageView mTypeIv;
	ImageView mSortIv;
	ImageView mScreenIv;

	private PullToRefreshListView listView;
	ShopAdapter adapter;

	/**
	 * Set by onClick so that exactly one is true; each expand method opens or reopens its popup
	 * only when its own flag is set.
	 */
	boolean isChooseType;
	boolean isChooseSort;
	boolean isChooseFilter;
	/**
	 * mLeftLv, mRightLv and mBgPicIv are reassigned every time a popup is built, so they point at
	 * the views of the most recently built popup.
	 */
	ListView mLeftLv;
	private ListView mRightLv;
	ImageView mBgPicIv;
	View mDivLine;
	/**
	 * Dimming overlay, made visible when a popup opens from its closed state and hidden by
	 * hideDarkView when it closes.
	 */
	private View darkView;
	/** Hides the dark overlay when a popup closes. */
	private final PopupWindow.OnDismissListener hideDarkView = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			darkView.setVisibility(View.GONE);
		}
	};

	String[] infos = new String[] { "智能排序", "送餐速度最快", "距离最近", "销量最好", "起送价最低",
			"好评优先" };
	int[] images = new int[] { R.mipmap.shop_zhineng_selected,
			R.mipmap.shop_sudu_selected, R.mipmap.shop_juli_selected,
			R.mipmap.shop_xiaoliang_selected, R.mipmap.shop_qisong_selected,
			R.mipmap.shop_comment_selected };

	int[] imags = new int[] { R.mipmap.icon_new_shop,
			R.mipmap.icon_online_pay, R.mipmap.icon_first_youhui,
			R.mipmap.icon_order_youhui };
	String[] filterInfos = new String[] { "新店开业", "在线支付", "首单优惠", "下单立减" };

	/**
	 * Top-level categories from the cate reply; each row's childrens list feeds the right column
	 * of the category popup.
	 */
	List<Data> mCateItems = new ArrayList<>();
	private List<FirstClassItem> firstList;
	private List<SecondClassItem> secondList;
	List<Data> items = new ArrayList<Data>();
	/**
	 * Areas from the cate reply's citys; each row's business list feeds the right column of the
	 * area popup.
	 */
	List<Data> mNearItems = new ArrayList<>();
	/**
	 * Rows for the one-column popup opened from the screen tab; the cate reply replaces the whole
	 * list with its _order.
	 */
	List<PointItems> sortItems = new ArrayList<>();

	/**
	 * Query state read by requestItem; any null or empty value is left out of the request. cate_id
	 * starts from the launching Intent's extra.
	 */
	String cate_id;// 分类
	String range;
	String area_id;
	String business_id;
	String order;
	String filter;// 筛选

	/**
	 * pageNum is the page requestItem sends. isRefresh tells the shop reply to clear items before
	 * adding rows (true) or to append (false), and tells the cate reply whether to clear its
	 * lists.
	 */
	int pageNum = 1;
	boolean isRefresh = true;
	/**
	 * Row count of the latest shop page, compared with Global.PAGESIZE to decide whether pull-up
	 * stays enabled.
	 */
	int j;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waimai_list);
		// Category preselected by the caller; null when the extra is absent, and then no cate_id
		// is sent.
		cate_id = (String) getIntent().getStringExtra("cate_id");
		initView();
		onCrash();
	}

	@Override
	protected void initView() {
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mTitleBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("外卖");
		mTitleTv = (TextView) findViewById(R.id.home_title_tv);
		mTypeTv = (TextView) findViewById(R.id.home_type_txt);
		mSortTv = (TextView) findViewById(R.id.home_sort_txt);
		mScreenTv = (TextView) findViewById(R.id.home_screen_txt);

		mTypeLl = (LinearLayout) findViewById(R.id.home_type);
		mSortLl = (LinearLayout) findViewById(R.id.home_sort);
		mScreenLl = (LinearLayout) findViewById(R.id.home_screen);

		mTypeIv = (ImageView) findViewById(R.id.home_type_pic);
		mSortIv = (ImageView) findViewById(R.id.home_sort_pic);
		mScreenIv = (ImageView) findViewById(R.id.home_screen_pic);
		mDivLine = findViewById(R.id.main_div_line);
		darkView = findViewById(R.id.main_darkview);

		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new ShopAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		mTypeLl.setOnClickListener(this);// 分类
		mSortLl.setOnClickListener(this);// 排序
		mScreenLl.setOnClickListener(this);// 筛选

	}

	@Override
	public void initData() {
		// Pull-down restarts from page 1 and reloads both the popup data and the shop list;
		// pull-up asks only for the next page of shops and appends it.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(WaimaiListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Restarting at page 1 together with isRefresh makes the reply replace the list
				// instead of appending.
				pageNum = 1;
				refreshView.setPullLabel("下拉刷新");
				refreshView.setRefreshingLabel("正在载入...");
				refreshView.setReleaseLabel("放开刷新");
				isRefresh = true;
				listView.setMode(PullToRefreshBase.Mode.BOTH);// 设置双向刷新，上拉加载和下拉刷新
				requestCate("client/v2/waimai/shop/cate");
				requestItem("client/v2/waimai/shop/items", pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances the page and clears isRefresh so the next shop reply appends. Example:
				// after page 1 is shown, a pull-up sends page 2.
				pageNum = pageNum + 1;
				refreshView.setPullLabel("上拉加载");
				refreshView.setRefreshingLabel("正在载入...");
				refreshView.setReleaseLabel("放开加载");
				isRefresh = false;
				requestItem("client/v2/waimai/shop/items", pageNum);
			}
		});
		requestCate("client/v2/waimai/shop/cate");
		requestItem("client/v2/waimai/shop/items", 1);

		// -1 marks no selection in every popup, so each popup first opens with nothing
		// highlighted, and the category popup shows the first category's children.
		Global.waimai_type_first_curPosition = -1;
		Global.waimai_type_second_curPosition = -1;
		Global.waimai_type_curPosition = -1;
		Global.waimai_sort_first_curPosition = -1;
		Global.waimai_sort_second_curPosition = -1;
		Global.waimai_sort_curPosition = -1;
		Global.waimai_filter_curPosition = -1;
	}

	/**
	 * 商家列表
	 */
	private void requestItem(String url, int pageNum) {
		// Non-cancelable loading overlay; it is closed in onSuccesOperation or onFailureOperation
		// for the shop url.
		ProgressHUD.showLoadingMessage(this, "正在载入...", false);
		final RequestParams requestParams = new RequestParams(this);
		final JSONObject jSon = new JSONObject();
		try {
			// Location is always sent, as strings; every other field is added only when non-empty,
			// so an unset choice is absent from the JSON rather than sent empty.
			jSon.put("lat", Global.point.getLatitude() + "");// 纬度
			jSon.put("lng", Global.point.getLongitude() + "");// 经度
			if (!Utils.isEmpty(cate_id)) {
				jSon.put("cate_id", cate_id);// 分类
				Log.d("waimailistrequestItem", "requestItem: "+cate_id);
			}
			if (!Utils.isEmpty(order)) {
				// The value dateline is sent as an empty order string rather than being left out.
				if (order.equals("dateline")) {
					jSon.put("order", "");// 排序
				} else {
					jSon.put("order", order);
				}
			}
			if (!Utils.isEmpty(area_id)) {
				jSon.put("area_id", area_id);// 新城区id
			}
			if (!Utils.isEmpty(business_id)) {
				jSon.put("business_id", business_id);// 商区id
			}
			if (!Utils.isEmpty(range)) {
				jSon.put("range", range);
			}
			if (!Utils.isEmpty(filter)) {
				jSon.put("filter", filter);// 筛选
			}

			jSon.put("page", pageNum);// 页码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = jSon.toString();
		// The whole query travels as one form field named data holding the JSON text.
		requestParams.addFormDataPart("data", data);
		// The url also serves as the key that onSuccesOperation and onFailureOperation match on,
		// so the literal must equal those cases exactly.
		HttpUtil.post(url, requestParams, this);
	}

	/**
	 * 
	 * 分类
	 */
	private void requestCate(String api) {
		// Sends an empty JSON object as data; the reply fills mCateItems, mNearItems and
		// sortItems.
		final RequestParams requestParams = new RequestParams(this);
		final JSONObject jSon = new JSONObject();
		String data = jSon.toString();
		requestParams.addFormDataPart("data", data);
		HttpUtil.post(api, requestParams, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.home_type:// 分类
			isChooseType = true;
			isChooseSort = false;
			isChooseFilter = false;
			expandPopView();
			break;
		case R.id.home_sort:// 排序
			isChooseType = false;
			isChooseSort = true;
			isChooseFilter = false;
			expandPopView2();
			break;
		case R.id.home_screen:// 筛选
			isChooseType = false;
			isChooseSort = false;
			isChooseFilter = true;
			expandPopView3();
			break;

		default:
			break;
		}

	}

	/**
	 * 列表条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position -= ((ListView) parent).getHeaderViewsCount();   // the pull-to-refresh header comes first
		// Rapid repeated taps are ignored, so one tap opens one detail screen.
		if (!Utils.isFastDoubleClick()) {
			Intent intent = new Intent();
			if (items != null) {
				// Rows whose tmpl_type is waimai open WaimaiDetailsActivity; any other type opens
				// MarketDetailsActivity, which also receives the shop's cate_id.
				if (items.get(position).tmpl_type.equals("waimai")) {
					intent.setClass(this, WaimaiDetailsActivity.class);
				} else {
					intent.setClass(this, MarketDetailsActivity.class);
					intent.putExtra("cate_id",items.get(position).cate_id);
				}
				intent.putExtra("title", items.get(position).title);
				intent.putExtra("shop_id", items.get(position).shop_id);
				intent.putExtra("yysj_status",items.get(position).yysj_status);
				startActivity(intent);
			}
		}
	}

	/**
	 * 
	 * 分类
	 */
	private void expandPopView() {
		// The window is built once and reused; only its content view is rebuilt on each open.
		// Height is half the screen, width the full screen.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
			popupWindow.setWidth(ScreenUtils.getScreenW(this));
		
			popupWindow.setOnDismissListener(hideDarkView);
		}
		if (isChooseType) {
			if (!popupWindow.isShowing()) {
				showTypePopView(popupWindow);
				darkView.setVisibility(View.VISIBLE);
			} else {
				// When this popup is already open, a second tap swaps in a one-shot dismiss
				// listener. That listener rebuilds and re-shows the content after the close, then
				// restores the overlay-hiding listener.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						showTypePopView(popupWindow);
						popupWindow.setOnDismissListener(hideDarkView);
					}
				});
				// This dismiss runs the swapped-in listener instead of hideDarkView, so the
				// overlay stays visible while the content is rebuilt and shown again.
				popupWindow.dismiss();
			}
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * 排序
	 */
	private void expandPopView2() {
		// Built once like the category popup, with the same half-screen size and the same overlay
		// handling.
		if (mSortPw == null) {
			mSortPw = new PopupWindow(this);
			mSortPw.setAnimationStyle(R.style.PopupWindowAnimation);
			mSortPw.setFocusable(true);
			mSortPw.setOutsideTouchable(true);
			mSortPw.setHeight(ScreenUtils.getScreenH(this) / 2);
			mSortPw.setWidth(ScreenUtils.getScreenW(this));

			mSortPw.setOnDismissListener(hideDarkView);
		}
		if (isChooseSort) {
			if (!mSortPw.isShowing()) {
				showSortPopView(mSortPw);
				darkView.setVisibility(View.VISIBLE);
			} else {
				// When the sort popup is already open, a second tap closes it and re-shows it from
				// a one-shot dismiss listener, which then restores the overlay-hiding listener.
				mSortPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						showSortPopView(mSortPw);
						mSortPw.setOnDismissListener(hideDarkView);
					}
				});
				// As with the category popup, the overlay stays visible across this
				// close-and-reopen.
				mSortPw.dismiss();
			}
		} else {
			if (mSortPw.isShowing()) {
				mSortPw.dismiss();
			}
		}
	}

	/**
	 *筛选
	 */
	private void expandPopView3() {
		if (mFilterPW == null) {
			mFilterPW = new PopupWindow(this);
			mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
			mFilterPW.setFocusable(true);
			mFilterPW.setOutsideTouchable(true);
			// Unlike the other two popups, the height follows the content, which showFilterPopView
			// fixes by sizing its list to the rows.
			mFilterPW.setHeight(LayoutParams.WRAP_CONTENT);
			mFilterPW.setWidth(getWindowManager().getDefaultDisplay().getWidth());
			mFilterPW.setOnDismissListener(hideDarkView);
		}
		if (isChooseFilter) {
			if (!mFilterPW.isShowing()) {
				showFilterPopView(mFilterPW);
				darkView.setVisibility(View.VISIBLE);
			} else {
				// When the filter popup is already open, a second tap closes it and re-shows it
				// from a one-shot dismiss listener, which then restores the overlay-hiding listener.
				mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						showFilterPopView(mFilterPW);
						mFilterPW.setOnDismissListener(hideDarkView);
					}
				});
				mFilterPW.dismiss();

			}
		} else {
			if (mFilterPW.isShowing()) {
				mFilterPW.dismiss();
			}
		}
	}

	// 筛选
	private void showFilterPopView(final PopupWindow mPopupWindow) {
		// Builds fresh content on each open: the shared popup_layout with the image and left
		// column hidden, leaving one list backed by sortItems.
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_layout, null);
		mPopupWindow.setContentView(view);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mBgPicIv = (ImageView) view.findViewById(R.id.bg_pic);
		mBgPicIv.setVisibility(View.GONE);
		LinearLayout mLeftLl = (LinearLayout) view.findViewById(R.id.left_ll);
		mLeftLl.setVisibility(View.GONE);

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);// 右
		secondAdapter.setType(5);
		secondAdapter.setCate(sortItems);
		// Highlights the previously picked row; -1 leaves none highlighted.
		secondAdapter.curPosition = Global.waimai_filter_curPosition;
		mRightLv.setAdapter(secondAdapter);
		secondAdapter
				.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(SecondClassAdapter adapter,
							int position) {
						// The picked row's cate_id becomes the order value that requestItem sends,
						// and its title replaces the tab text.
						order = sortItems.get(position).cate_id;
						mScreenTv.setText(sortItems.get(position).title);
						mScreenTv.setTextColor(getResources().getColor(
								R.color.themecolor));
						Global.waimai_filter_curPosition = position;
						pageNum = 1;
						isRefresh = true;
						requestItem("client/v2/waimai/shop/items", pageNum);
						mPopupWindow.dismiss();
					}
				});
		// Sets the list height from its rows, which the popup's WRAP_CONTENT height then follows.
		Utils.setListViewHeightBasedOnChildren(mRightLv);

		ColorDrawable color = new ColorDrawable(Color.WHITE);
		// Uses the mFilterPW field rather than the parameter; the only caller passes mFilterPW, so
		// both name the same window.
		mFilterPW.setBackgroundDrawable(color);
		mFilterPW.showAsDropDown(findViewById(R.id.main_div_line));
	}

	// 排序
	private void showSortPopView(final PopupWindow mPopupWindow) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_layout, null);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mBgPicIv = (ImageView) view.findViewById(R.id.bg_pic);
		mBgPicIv.setVisibility(View.GONE);

		// Left column lists areas with the saved area highlighted; the right column lists that
		// area's districts, or stays empty when no area is saved (-1).
		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,mNearItems);
		firstAdapter.setType(3);
		firstAdapter.curPosition = Global.waimai_sort_curPosition;
		mLeftLv.setAdapter(firstAdapter);

		final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);// 右
		if (Global.waimai_sort_curPosition > -1)
			secondAdapter.setProducts(mNearItems
					.get(Global.waimai_sort_curPosition).business);
		secondAdapter.curPosition = Global.waimai_sort_second_curPosition;
		secondAdapter.setType(3);
		mRightLv.setAdapter(secondAdapter);

		firstAdapter
				.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(FirstClassAdapter adapter,
							int position) {
						// area_id is taken on every left tap, even when the tap only expands the
						// area's districts.
						area_id = mNearItems.get(position).area_id;// 新城区id
						// An area without districts is a final pick: business_id is cleared, the
						// pick is saved and the list reloads. Otherwise the tap only expands the
						// area, and the saved district stays highlighted only when this same area
						// was saved before.
						if (mNearItems.get(position).business.size() == 0) {
							business_id = "";
							pageNum = 1;
							isRefresh = true;
							Global.waimai_sort_curPosition = position;
							Global.waimai_sort_second_curPosition = -1;
							mSortTv.setText(mNearItems.get(position).area_name);
							mSortTv.setTextColor(getResources().getColor(
									R.color.themecolor));
							requestItem("client/v2/waimai/shop/items", pageNum);
							mPopupWindow.dismiss();
						} else {
							if (Global.waimai_sort_curPosition == position) {
								secondAdapter.curPosition = Global.waimai_sort_second_curPosition;
							} else {
								secondAdapter.curPosition = -1;
							}
							firstAdapter.curPosition = position;
							firstAdapter.notifyDataSetChanged();
							secondAdapter.setProducts(mNearItems.get(position).business);
							secondAdapter.notifyDataSetChanged();
						}
					}
				});

		secondAdapter
				.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(SecondClassAdapter adapter,
							int position) {
						pageNum = 1;
						range = "";
						// The district is read from the area highlighted on the left, not the
						// saved one, and range is cleared. Example: area 2 highlighted, district
						// row 1 tapped gives area 2's business[1].business_id as text, and both
						// positions are saved to Global.
						business_id = mNearItems
								.get(firstAdapter.curPosition).business
								.get(position).business_id + "";// 商区id
						mSortTv.setText(mNearItems.get(firstAdapter.curPosition).business
								.get(position).business_name);
						mSortTv.setTextColor(getResources().getColor(
								R.color.themecolor));
						Global.waimai_sort_second_curPosition = position;
						Global.waimai_sort_curPosition = firstAdapter.curPosition;
						isRefresh = true;
						requestItem("client/v2/waimai/shop/items", pageNum);
						mPopupWindow.dismiss();
					}
				});
		// Content is set after the listeners are attached, then shown under the divider line with
		// a white background.
		mPopupWindow.setContentView(view);
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		mPopupWindow.setBackgroundDrawable(color);
		mPopupWindow.showAsDropDown(mDivLine);
	}

	// 分类pop
	public void showTypePopView(final PopupWindow popupWindow) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses waimai_popup_layout, unlike the other two popups, and keeps the image and left
		// column visible.
		View view = layoutInflater
				.inflate(R.layout.waimai_popup_layout, null);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mBgPicIv = (ImageView) view.findViewById(R.id.bg_pic);

		final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
				mCateItems);
		firstAdapter.curPosition = Global.waimai_type_curPosition;
		mLeftLv.setAdapter(firstAdapter);

		final WaimaiTypeAdapter secondAdapter = new WaimaiTypeAdapter(this); // 右
		// With no categories loaded the right list stays empty. With nothing picked (-1) it shows
		// the first category's children, matching the fallback in the right-list click handler.
		if (mCateItems.size() > 0) {
			if (firstAdapter.curPosition > -1)
				secondAdapter.setProducts(mCateItems
						.get(firstAdapter.curPosition).childrens);
			else
				secondAdapter.setProducts(mCateItems.get(0).childrens);

			secondAdapter.curPosition = Global.waimai_type_second_curPosition;
		}

		mRightLv.setAdapter(secondAdapter);
		firstAdapter
				.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(FirstClassAdapter adapter,
							int position) {
						// Row 0 means all categories: cate_id is cleared so requestItem sends
						// none, and the popup closes.
						if (position == 0) {
							cate_id = "";
							isRefresh = true;
							pageNum = 1;
							Global.waimai_type_curPosition = 0;
							Global.waimai_type_first_curPosition = 0;
							Global.waimai_type_second_curPosition = -1;
							requestItem("client/v2/waimai/shop/items", pageNum);
							mTypeTv.setText("全部分类");
							mTypeTv.setTextColor(getResources().getColor(
									R.color.themecolor));
							popupWindow.dismiss();
						} else {

							// A category with children only swaps the right list; one without
							// children is applied directly and closes the popup.
							if (mCateItems.get(position).childrens.size() != 0) {
								if (Global.waimai_type_curPosition == position) {
									secondAdapter.curPosition = Global.waimai_type_second_curPosition;
								} else {
									secondAdapter.curPosition = -1;
								}
								secondAdapter.setProducts(mCateItems
										.get(position).childrens);
								secondAdapter.notifyDataSetChanged();
							} else {
								cate_id = mCateItems.get(position).cate_id;
								isRefresh = true;
								pageNum = 1;
								Global.waimai_type_curPosition = position;
								Global.waimai_type_first_curPosition = -1;
								Global.waimai_type_second_curPosition = position;
								requestItem("client/v2/waimai/shop/items", pageNum);
								mTypeTv.setText(mCateItems.get(position).title);
								mTypeTv.setTextColor(getResources().getColor(
										R.color.themecolor));
								popupWindow.dismiss();
							}
						}
						// Runs after every branch, so the left highlight follows the tap even when
						// the popup is closing.
						firstAdapter.curPosition = position;
						firstAdapter.notifyDataSetChanged();
					}
				});

		mRightLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The right-hand list is read through firstAdapter.curPosition, falling back to
				// the first row, whose children are shown when nothing is chosen.
				int first = firstAdapter.curPosition > -1 ? firstAdapter.curPosition : 0;
				// Example: nothing picked yet and right row 2 tapped gives first 0 and cate_id
				// from mCateItems[0].childrens[2]; Global then records 0 and 2, so the next open
				// restores both highlights.
				cate_id = mCateItems.get(first).childrens
						.get(position).cate_id + "";
				pageNum = 1;
				isRefresh = true;
				Global.waimai_type_curPosition = first;
				Global.waimai_type_first_curPosition = -1;
				Global.waimai_type_second_curPosition = position;
				requestItem("client/v2/waimai/shop/items", pageNum);
				mTypeTv.setText(mCateItems.get(first).childrens
						.get(position).title);
				mTypeTv.setTextColor(getResources().getColor(
						R.color.themecolor));
				popupWindow.dismiss();
			}
		});

		popupWindow.setContentView(view);
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		popupWindow.setBackgroundDrawable(color);
		popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		// Replies are told apart only by the url string used when posting.
		switch (url) {
		case "client/v2/waimai/shop/items":
			// The loading overlay shown by requestItem is closed when the shop-list response
			// arrives or the request fails.
			ProgressHUD.dismiss();
			try {
				if (apiResponse.error.equals("0")) {
					j = apiResponse.data.items.size();
					// A refresh replaces the rows; a pull-up page is added after the existing
					// ones, and the whole list is handed to the adapter again.
					if (isRefresh) {
						items.clear();
					}
					for (int i = 0; i < j; i++) {
						items.add(apiResponse.data.items.get(i));
					}
					
					Log.e("+++++++++","j="+j);
					
					// 不满一页时只保留下拉刷新
					if (j != Global.PAGESIZE) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						// A full page may have more rows after it, so pull-up stays enabled.
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					
					adapter.setDatas(items);
					adapter.notifyDataSetChanged();
					// The spinner is stopped on both the success and the error reply.
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
					Utils.tipDialog(this, apiResponse.message);
				}
			} catch (Exception e) {
				// Any exception while applying the reply is shown as a toast and written to the
				// crash file.
				Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
				Utils.saveCrashInfo2File(e);
			}
			break;
		case "client/v2/waimai/shop/cate":
			try {
				if (apiResponse.error.equals("0")) {
					// Clears the category and area lists only while isRefresh is set; sortItems is
					// replaced further down in either case.
					if (isRefresh) {
						mCateItems.clear();
						mNearItems.clear();
						sortItems.clear();
					}
					Log.e("@@@@@@@@@@@", "cate2222222");
					Log.e("@@@@@@@@@@@", "cate_id==" + cate_id);
					
					// When the Intent carried a cate_id, the tab shows that category's title; only
					// top-level categories are matched.
					if (!Utils.isEmpty(cate_id)) {
						for (int i = 0; i < apiResponse.data.items.size(); i++) {
							if (cate_id
									.equals(apiResponse.data.items.get(i).cate_id))
								mTypeTv.setText(apiResponse.data.items.get(i).title);
						}
					}
			
					Log.e("@@@@@@@@@@@", "cate3333333");
					
					mCateItems.addAll(apiResponse.data.items);
					
					for (int i = 0; i < apiResponse.data.citys.size(); i++) {
						mNearItems.add(apiResponse.data.citys.get(i));
					}
					for (int i = 0; i < mNearItems.size(); i++) {
						// Marks each area with 1 when it has districts and 0 otherwise.
						if (mNearItems.get(i).business.size() != 0) {
							mNearItems.get(i).arrow_exist = "1";
						} else {
							mNearItems.get(i).arrow_exist = "0";
						}
					}
					
					// Replaces the list reference, so filter popups built later read the new rows
					// while an open one keeps its old list.
					sortItems = apiResponse.data._order;
				} else {
					Utils.tipDialog(this, apiResponse.message);
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
				Utils.saveCrashInfo2File(e);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		Log.e("@@@@@@@@@@@", "msg==" + msg);
		// Only the shop request shows the loading overlay and spinner, so only it needs them
		// closed; a failed cate request is only logged.
		if ("client/v2/waimai/shop/items".equals(url)) {
			ProgressHUD.dismiss();
			listView.onRefreshComplete();
		}
	}
}
