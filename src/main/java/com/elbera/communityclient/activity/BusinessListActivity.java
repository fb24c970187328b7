/*
 * Shows a paged list of takeaway shops that can be narrowed through three drop-down filter popups:
 * category, area or distance, and sort order. Each filter pick stores its value in one of the
 * request fields (cate_id, area_id, business_id, range, order), sets pageNum back to 1 and posts
 * the items request again. Responses come back through onSuccesOperation, which uses the URL to
 * tell apart the shop pages from the category, area and sort lists that fill the popups. A
 * pull-down reloads the categories and page 1, and a pull-up appends the next page. The row each
 * popup has selected is kept in Global fields, so it is still highlighted when the popup is
 * rebuilt.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elbera.communityclient.adapter.BusinessListAdapter;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.SecondClassAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.FirstClassItem;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.Products;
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
 * 外卖列表页
 *
 */
public class BusinessListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Both lists are reassigned every time a popup is inflated, so they always point at the lists
	 * in the popup built most recently.
	 */
	private ListView mLeftLv;
	ListView mRightLv;
	LinearLayout mTypeLl;
	LinearLayout mNearLl;
	LinearLayout mSortLl;
	private ImageView mPicBgIv;
	TextView groupon_type_txt;
	TextView groupon_near_txt;
	TextView groupon_sort_txt;
	PullToRefreshListView mListView;

	BusinessListAdapter businessListAdapter;


	/** 标识是否选中附近 */
	boolean isNear = true;
	boolean isClick;
	
	/**
	 * One-based page number sent as "page". A pull-up increments it, and a failed load-more
	 * decrements it again so the same page is asked for on retry.
	 */
	int pageNum = 1;
	/**
	 * When true, the next items response replaces the list instead of appending to it. The
	 * category response also checks it to decide whether to clear mTypeItems and mCateItems.
	 */
	boolean isRefresh=true;
	/**
	 * Row count of the last page received. It is compared with Global.PAGESIZE to decide whether
	 * pull-up stays enabled.
	 */
	int itemCount;
	
	
	/**
	 * Rows collected across all loaded pages and handed to the list adapter.
	 */
	List<Data> items=new ArrayList<Data>();
	private ImageView mBackIv;
	private TextView mTitleTv;
	/**
	 * Area/distance popup. It is created once on first use and reused, and its content is
	 * re-inflated each time it is shown.
	 */
	private PopupWindow popupWindow;
	/**
	 * Category popup. It is created lazily, like the other two.
	 */
	private PopupWindow popupWindows;
	/**
	 * Sort popup. Its height wraps its content, unlike the half-screen area and category popups.
	 */
	private PopupWindow mPopupWindow;



	/** 标识列表第1项是否被选中 */
	boolean isChooseType;
	/** 标识列表第2项是否被选中 */
	boolean isChooseNear;
	/** 标识列表第3项是否被选中*/
	boolean isChooseSort;
	/**
	 * Dimming overlay that is made visible while any popup is open.
	 */
	private View darkView;
	/** Hides the dark overlay when a popup closes. */
	private final PopupWindow.OnDismissListener hideDarkView = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			darkView.setVisibility(View.GONE);
		}
	};

	private SecondClassAdapter sortAdapter;

	private List<FirstClassItem> firstList;
	private List<SecondClassItem> secondList;
	/**
	 * Sort options taken from the category response's _order list. This stays null until that
	 * response arrives.
	 */
	private List<PointItems> infos;

	// 所有请求用到的东西
	/** 分类id */
	String cate_id;
	/** 区域id */
	String area_id="";
	/** 商圈id */
	String business_id="";
	/** 排序id */
	String order;
	/** 范围 */
	String range;


	/**
	 * Area entries for the area popup. Index 0 is a local "附近" entry holding six fixed distance
	 * options, and the cities from the response follow it.
	 */
	List<Data> mCateItems=new ArrayList<Data>();
	/**
	 * Category tree for the type popup. Position 0 is treated as "all categories".
	 */
	List<Data> mTypeItems=new ArrayList<Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon);
		initView();
		onCrash();
	}

	@Override
	protected void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		groupon_near_txt= (TextView) findViewById(R.id.groupon_near_txt);
		groupon_sort_txt= (TextView) findViewById(R.id.groupon_sort_txt);
		groupon_type_txt= (TextView) findViewById(R.id.groupon_type_txt);
		mTypeLl = (LinearLayout) findViewById(R.id.groupon_type);
		mNearLl = (LinearLayout) findViewById(R.id.groupon_near);
		mSortLl = (LinearLayout) findViewById(R.id.groupon_sort);
		mListView=(PullToRefreshListView) findViewById(R.id.groupon_listview);

		darkView=findViewById(R.id.main_darkview);
		mTitleTv.setText("外卖");
		businessListAdapter=new BusinessListAdapter(this);
		mListView.setAdapter(businessListAdapter);

	}


	/**
	 * Wires the refresh and click listeners, sends the first items and category requests, and sets
	 * every saved popup position to -1 so each popup first opens with nothing selected.
	 */
	@Override
	public void initData() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(BusinessListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Mode is set back to BOTH because an earlier short page may have turned pull-up
				// off.
				pageNum=1;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				isRefresh=true;

				// Categories are reloaded too. Because isRefresh is true, their response clears
				// the old lists instead of appending to them.
				requestCate("client/v2/waimai/shop/cate");
				requestItems(pageNum);


			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request and isRefresh is cleared, so the
				// response is appended after the rows already shown.
				pageNum++;
				isRefresh=false;

				requestItems(pageNum);
			}
		});
		mListView.setOnItemClickListener(this);

		// Both first requests run with isRefresh still true, so their responses replace rather
		// than append.
		requestItems(pageNum);
		requestCate("client/v2/waimai/shop/cate");

		mBackIv.setOnClickListener(this);
		mTypeLl.setOnClickListener(this);
		mNearLl.setOnClickListener(this);
		mSortLl.setOnClickListener(this);

		// 重置各筛选弹窗的选中位置
		Global.merchant_type_first_curPosition = -1;
		Global.merchant_type_second_curPosition = -1;
		Global.merchant_type_curPosition = -1;

		Global.merchant_sort_first_curPosition = -1;
		Global.merchant_sort_second_curPosition = -1;
		Global.merchant_sort_curPosition = -1;

		Global.merchant_filter_curPosition = -1;
	}


	/**
	 * Posts an empty JSON object as the "data" form field. The result arrives in onSuccesOperation
	 * under this same api string, so the string must match that method's case label exactly.
	 */
	private void requestCate(String api) {
		RequestParams params = new RequestParams(this);

		JSONObject obj = new JSONObject();
		String data = obj.toString();
		params.addFormDataPart("data",data);

		HttpUtil.post(api, params, this);

	}





	/**
	 * Shows a loading HUD, which the success and failure handlers dismiss for this URL. It then
	 * builds the JSON body from the current filter fields and posts it, with only non-empty
	 * filters included.
	 */
	private void requestItems(int pageNum) {
		ProgressHUD.showLoadingMessage(this, "正在载入...", false);
		RequestParams params = new RequestParams(this);

		JSONObject obj = new JSONObject();

		try {
			// Global.point must be set before this runs. A null point would throw a
			// NullPointerException, which the JSONException catch does not handle.
			obj.put("lat",""+Global.point.getLatitude());
			obj.put("lng",""+ Global.point.getLongitude());
			if(!Utils.isEmpty(cate_id))
			obj.put("cate_id",cate_id);
			if(!Utils.isEmpty(area_id))
				obj.put("area_id", area_id);
			if(!Utils.isEmpty(business_id))
				obj.put("business_id", business_id);
			if(!Utils.isEmpty(range))
				obj.put("range",range);
			if(!Utils.isEmpty(order)){
				// The "dateline" sort key is sent as an empty order; for example, order "dateline"
				// gives "order":"", and any other key is sent unchanged.
				if(order.equals("dateline")){
					obj.put("order","");
				}else{
					obj.put("order",order);
				}
			}
				// Page is always sent, even when every filter is empty.
				obj.put("page",pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data",data);
		HttpUtil.post("client/v2/waimai/shop/items", params, this);
	}

	@Override
	public void onClick(View v) {
		// Sets exactly one of the three isChoose flags and then opens the matching popup.
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.groupon_type:
				isChooseType = true;
				isChooseNear = false;
				isChooseSort = false;
				expandPopView();
				break;
			case R.id.groupon_near:
				isChooseType = false;
				isChooseNear = true;
				isChooseSort = false;
				expandPopView1();
				break;
			case R.id.groupon_sort:
				isChooseType = false;
				isChooseNear = false;
				isChooseSort = true;
				expandPopView2();
				break;

			default:
				break;
		}

	}



	/**
	 * Category popup toggle. If the popup is already open, a tap closes it and does not rebuild
	 * it, unlike the other two popups. showTypePopView shows the overlay itself.
	 */
	private void expandPopView() {
		// 设置好参数，将它展示出来
		if (popupWindows == null) {
			popupWindows = new PopupWindow(this);

			popupWindows.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindows.setOutsideTouchable(true);
			popupWindows.setFocusable(true);
			// Half the screen height; for example, a 1920-pixel-high screen gives a 960-pixel
			// popup.
			popupWindows.setHeight(ScreenUtils.getScreenH(this) / 2);
			popupWindows.setWidth(ScreenUtils.getScreenW(this));
			popupWindows.setOnDismissListener(hideDarkView);
		}

		if (isChooseType) {
			if (!popupWindows.isShowing()) {
				showTypePopView(popupWindows);
			} else {
				popupWindows.dismiss();
			}
		} else {
			if (popupWindows.isShowing()) {
				popupWindows.dismiss();
			}
		}
	
	}


	/**
	 * 展开PopupWindow
	 * 
	 */
	private void expandPopView2() {
		// 设置好参数，将它展示出来
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(this);

			mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
			mPopupWindow.setOnDismissListener(hideDarkView);
		}

		if (isChooseSort) {
			if (!mPopupWindow.isShowing()) {
				showSortPopView(mPopupWindow);
				// The overlay is shown here because showSortPopView does not set it.
				darkView.setVisibility(View.VISIBLE);
				
			} else {
				
				// If the popup is already open, it is dismissed and then rebuilt and shown again
				// from the dismiss callback. The listener then puts back the one that hides the dark
				// overlay, so a later dismissal closes the popup without reopening it.
				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						showSortPopView(mPopupWindow);
						mPopupWindow.setOnDismissListener(hideDarkView);
					}
				});
				// The dismiss fires the listener set just above, which rebuilds and reshows the
				// popup.
				mPopupWindow.dismiss();

			}
		} else {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
		
	}

	/**
	 * 展开PopupWindow
	 * 
	 */
	private void expandPopView1() {
	
		// 设置好参数，将它展示出来
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// Same half-screen sizing as the category popup.
			popupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
			popupWindow.setWidth(ScreenUtils.getScreenW(this));
			popupWindow.setOnDismissListener(hideDarkView);
		}
		

		if (isChooseNear) {
			if (!popupWindow.isShowing()) {
				showNearPopView(popupWindow);
				// The overlay is shown here because showNearPopView does not set it.
				darkView.setVisibility(View.VISIBLE);
			} else {
				// This uses the same reopen-on-dismiss sequence as the sort popup: rebuild after
				// closing, then put back the overlay-hiding listener.
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						showNearPopView(popupWindow);
						popupWindow.setOnDismissListener(hideDarkView);
					}
				});
				popupWindow.dismiss();
			}
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

	
	}

	/**
	 * Reuses the two-column popup layout but hides the left column and the picture, so only the
	 * right list of sort options from infos is shown. Picking a row stores its key in order,
	 * updates the header label, reloads from page 1 and saves the position.
	 */
	private void showSortPopView(final PopupWindow mPopupWindow) {

		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.waimai_popup_layout, null);
		mPopupWindow.setContentView(view);

		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mPicBgIv=(ImageView) view.findViewById(R.id.bg_pic);
		mPicBgIv.setVisibility(View.GONE);
		LinearLayout mLeftLl=(LinearLayout)view.findViewById(R.id.left_ll);
		mLeftLl.setVisibility(View.GONE);
		sortAdapter = new SecondClassAdapter(this);
		sortAdapter.setType(4);
		// infos is still null if the category response has not arrived yet.
		sortAdapter.setCate(infos);
		sortAdapter.curPosition = Global.merchant_filter_curPosition;
		mRightLv.setAdapter(sortAdapter);
		
		
		sortAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(SecondClassAdapter adapter, int position) {

				// When infos is null, the label color still changes and the list is reloaded with
				// the previous order.
				if(infos!=null) {
					order = infos.get(position).cate_id;
					groupon_sort_txt.setText(infos.get(position).title);
				}
				groupon_sort_txt.setTextColor(getResources().getColor(R.color.themecolor));

				pageNum=1;
				isRefresh=true;
				requestItems(pageNum);

				Global.merchant_filter_curPosition = position;
				// The dismiss runs whichever listener is set at the time, normally hideDarkView.
				mPopupWindow.dismiss();
			}
		});
		
		ColorDrawable color = new ColorDrawable(0xffFFFFFF);
		mPopupWindow.setBackgroundDrawable(color);
		// Anchored to drop below the divider view under the filter bar.
		mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
		
	}
	
	/**
	 * Two-level area filter. The left column lists mCateItems, and the right column lists the
	 * sub-options of the left entry chosen. A left entry with no sub-options applies at once.
	 * Otherwise the right column is refilled, and a right pick sets either a distance range (entry
	 * 0) or a business district.
	 */
	private void showNearPopView(final PopupWindow popupWindow) {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.waimai_popup_layout, null);

		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
		mPicBgIv=(ImageView) view.findViewById(R.id.bg_pic);
		mPicBgIv.setVisibility(View.GONE);

		final FirstClassAdapter firstAdapter=new FirstClassAdapter(this,mCateItems);
		firstAdapter.setType(1);
		// The highlighted rows come back from Global, so the last applied choice is still shown
		// after the popup is rebuilt.
		firstAdapter.curPosition = Global.merchant_sort_curPosition;
		mLeftLv.setAdapter(firstAdapter);


		final SecondClassAdapter secondAdapter=new SecondClassAdapter(this);
		if(mCateItems!=null) {

			// The right column starts with the saved area's options, or with entry 0's distance
			// list if nothing is saved.
			if(Global.merchant_sort_curPosition>-1) {
				secondAdapter.setProducts(mCateItems.get(Global.merchant_sort_curPosition).business);
			}else if(mCateItems.size()>0) {
				secondAdapter.setProducts(mCateItems.get(0).business);
			}

		}
		secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
		secondAdapter.setType(3);
		mRightLv.setAdapter(secondAdapter);


		firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(FirstClassAdapter adapter, int position) {
				try{
				// Position 0 is the local "附近" entry, so it switches the popup into distance mode.
				if(position==0){
					isNear=true;
					groupon_near_txt.setText("附近");
					groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));

				}else
					isNear=false;

				area_id=mCateItems.get(position).area_id;

				// An area with no districts is applied immediately. range and business_id are
				// cleared so only area_id filters the list. The "附近" entry always has six options,
				// so it never takes this branch.
				if(mCateItems.get(position).business.size()==0){

					pageNum=1;
					range="";
					business_id="";
					isRefresh=true;
					groupon_near_txt.setText(mCateItems.get(position).area_name);
					groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
					requestItems(pageNum);

					Global.merchant_sort_curPosition = position;
					Global.merchant_sort_second_curPosition = -1;
					popupWindow.dismiss();
				}else{

					Log.e("++++++++++++","Global.merchant_sort_curPosition="+Global.merchant_sort_curPosition);
					Log.e("++++++++++++","position222="+position);
					// The sub-row highlight is kept only when the user returns to the area that is
					// already applied.
					if(Global.merchant_sort_curPosition==position){
						secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
					}else{
						secondAdapter.curPosition=-1;
					}


					// This moves the left highlight only. Global is updated when a right-hand row
					// is picked.
					firstAdapter.curPosition = position;
					firstAdapter.notifyDataSetChanged();

					secondAdapter.setProducts(mCateItems.get(position).business);
					secondAdapter.notifyDataSetChanged();
				}
				}catch (Exception e){
					// Any exception here, such as an index past the end of the list, shows a toast
					// and is written out by saveCrashInfo2File.
					Toast.makeText(BusinessListActivity.this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
					Utils.saveCrashInfo2File(e);
				}
			}
		});

		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(SecondClassAdapter adapter, int position) {

				// With no left pick, the right column is showing entry 0's distances, so position
				// 0 is assumed.
				if(firstAdapter.curPosition<0)
					firstAdapter.curPosition=0;
				isNear=firstAdapter.curPosition==0;
				Global.merchant_sort_second_curPosition = position;
				Global.merchant_sort_curPosition = firstAdapter.curPosition;


				if(isNear){
					business_id="";
					//附近，全城
					if(position==0) {
						range = "0.5";
						groupon_near_txt.setText("附近");
						groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
					}else if(position==1) {
						range = "1";
						groupon_near_txt.setText(range+"km");
						groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
					}else if(position==2){
						range="3";
						groupon_near_txt.setText(range+"km");
						groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));

					}else if(position==3){
						range="5";
						groupon_near_txt.setText(range+"km");
						groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));

					}else if(position==4) {
						range = "10";
						groupon_near_txt.setText(range+"km");
						groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
					}else{
						range="100";
						groupon_near_txt.setText("全城");
						groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
					}
				}else{
					// District mode clears range and sends business_id. area_id keeps whatever the
					// last left tap set.
					range="";
					business_id=""+mCateItems.get(firstAdapter.curPosition).business.get(position).business_id;
					groupon_near_txt.setText(mCateItems.get(firstAdapter.curPosition).business.get(position).business_name);
					groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));

				}

				isRefresh=true;
				pageNum=1;
				requestItems(pageNum);

				popupWindow.dismiss();
				
			}
		});
		
		
		// Content is attached after the listeners are set, and the popup is then shown under the
		// divider.
		popupWindow.setContentView(view);
		ColorDrawable color = new ColorDrawable(0xffFFFFFF);
		popupWindow.setBackgroundDrawable(color);
		popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
	}
	
	/**
	 * Two-level category filter over mTypeItems. Left position 0 clears the category filter. A
	 * left entry with children fills the right column, and one without children applies its own
	 * cate_id. A right pick applies the child's cate_id.
	 */
	public void showTypePopView(final PopupWindow popupWindow) {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.waimai_popup_layout, null);
		mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
		mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);


		final FirstClassAdapter firstAdapter=new FirstClassAdapter(this,mTypeItems);
		Log.e("showTypePopView", "showTypePopView: "+mTypeItems.size() );
		firstAdapter.curPosition = Global.merchant_type_curPosition;
		mLeftLv.setAdapter(firstAdapter);


		final SecondClassAdapter secondAdapter=new SecondClassAdapter(this);
		secondAdapter.curPosition = Global.merchant_type_second_curPosition;
		// The saved left position picks the children shown first; with nothing saved, entry 0's
		// children are shown.
		if(Global.merchant_type_curPosition>-1) {
			secondAdapter.setProducts(mTypeItems.get(Global.merchant_type_curPosition).childrens);
		}else if(mTypeItems.size()>0){
			secondAdapter.setProducts(mTypeItems.get(0).childrens);
		}
		secondAdapter.setType(1);
		mRightLv.setAdapter(secondAdapter);


		firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(FirstClassAdapter adapter, int position) {

				if(position==0){
					// An empty cate_id is left out of the request, so the list is no longer
					// filtered by category.
					cate_id="";

					pageNum=1;
					isRefresh=true;

					groupon_type_txt.setText("全部");

					Global.merchant_type_curPosition = 0;
					Global.merchant_type_second_curPosition = -1;
					groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));

					requestItems(pageNum);

					popupWindow.dismiss();

				}else {
					// With children, the right column is refilled and the popup stays open; the
					// filter changes only on a right-hand pick.
					if (mTypeItems.get(position).childrens.size() != 0) {
						if(Global.merchant_type_curPosition==position){
							secondAdapter.curPosition = Global.merchant_type_second_curPosition;
						}else{
							secondAdapter.curPosition=-1;
						}

						secondAdapter.setProducts(mTypeItems.get(position).childrens);
						secondAdapter.notifyDataSetChanged();
					} else {
						// A leaf category applies at once and clears any saved child highlight.
						Global.merchant_type_second_curPosition = -1;
						cate_id=mTypeItems.get(position).cate_id;

						pageNum=1;
						isRefresh=true;

						Global.merchant_type_curPosition = position;

						requestItems(pageNum);

						groupon_type_txt.setText(mTypeItems.get(position).title);
						groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));
						popupWindow.dismiss();

					}

					// The left highlight moves in both branches. In the leaf branch, the popup has
					// already been dismissed.
					firstAdapter.curPosition = position;
					firstAdapter.notifyDataSetChanged();
				}
			}
		});


		secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(SecondClassAdapter adapter, int position) {

				// The child is looked up under the left row highlighted right now, which may
				// differ from the one saved in Global.
				cate_id=""+mTypeItems.get(firstAdapter.curPosition).childrens.get(position).cate_id;

				pageNum=1;
				isRefresh=true;
				requestItems(pageNum);


				Global.merchant_type_curPosition = firstAdapter.curPosition;
				Global.merchant_type_second_curPosition = position;

				groupon_type_txt.setText(mTypeItems.get(firstAdapter.curPosition).childrens.get(position).title);
				groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));

				popupWindow.dismiss();
				
			}
		});
		
		
		popupWindow.setContentView(view);
		ColorDrawable color = new ColorDrawable(0xffFFFFFF);
		popupWindow.setBackgroundDrawable(color);
		popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
		// hideDarkView is set again after showing so the overlay hides when this popup closes.
		popupWindow.setOnDismissListener(hideDarkView);
		
		darkView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		// The URL decides which response this is. It must match the strings used when the requests
		// were posted.
		switch (url) {
			case "client/v2/waimai/shop/items":
				ProgressHUD.dismiss();

				try{

				// An error value of "0" means success; any other value shows the server's message.
				if(apiResponse.error.equals("0")){
					itemCount=apiResponse.data.items.size();
					if(isRefresh){
						// On a refresh the old rows are dropped first. For example, a page-1
						// reload with 20 rows leaves exactly 20, and the next page adds to them.
						items.clear();
					}

					for(int i=0;i<itemCount;i++){
						items.add(apiResponse.data.items.get(i));
					}

						// Any page whose size differs from Global.PAGESIZE is treated as the last
						// one and turns pull-up off. A full page keeps both directions on.
						if (itemCount != Global.PAGESIZE)
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						else
							mListView.setMode(PullToRefreshBase.Mode.BOTH);


					businessListAdapter.setDatas(items);
					businessListAdapter.notifyDataSetChanged();

					mListView.onRefreshComplete();

				}else{
					Utils.tipDialog(this,apiResponse.message);
				}
			}catch (Exception e){
				Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
				Utils.saveCrashInfo2File(e);
			}
				// This call also runs on the error and exception paths, so the refresh spinner
				// always stops.
				mListView.onRefreshComplete();
				break;
			case "client/v2/waimai/shop/cate":
				try{
					if(apiResponse.error.equals("0")) {
					// The category lists are cleared only while isRefresh is true; otherwise the
					// new entries are appended.
					if(isRefresh){
						mTypeItems.clear();
					}
					mTypeItems.addAll(apiResponse.data.items);
					
					for(int i=0;i<mTypeItems.size();i++){
						// arrow_exist is "1" when the category has children and "0" otherwise.
						if(mTypeItems.get(i).childrens.size()!=0){
							mTypeItems.get(i).arrow_exist="1";
						}else{
							mTypeItems.get(i).arrow_exist="0";
						}
					}


					if(isRefresh){
						mCateItems.clear();
					}

					// Local entry put at index 0 of the area list. Its six options must stay in
					// the order that the range mapping in showNearPopView expects.
					Data near=new Data();
					near.area_name="附近";

					List<Products>business=new ArrayList<Products>();
					Products product1=new Products();
					product1.business_name="附近";
					business.add(product1);


					Products product2=new Products();
					product2.business_name="1km";
					business.add(product2);

					Products product3=new Products();
					product3.business_name="3km";
					business.add(product3);

					Products product4=new Products();
					product4.business_name="5km";
					business.add(product4);

					Products product5=new Products();
					product5.business_name="10km";
					business.add(product5);

					Products product6=new Products();
					product6.business_name="全城";
					business.add(product6);


					near.business=business;
					mCateItems.add(near);

					// Cities from the response follow the local entry.
					if(apiResponse.data.citys!=null)
					for(int i=0;i<apiResponse.data.citys.size();i++){
						mCateItems.add(apiResponse.data.citys.get(i));
					}


					// arrow_exist is set for area entries in the same way as for categories, from
					// whether they have districts.
					for(int i=0;i<mCateItems.size();i++){
						if(mCateItems.get(i).business.size()!=0){
							mCateItems.get(i).arrow_exist="1";
						}else{
							mCateItems.get(i).arrow_exist="0";
						}
					}



					infos=new ArrayList<PointItems>();
					// This replaces the empty list created on the line above. If _order is null,
					// the size log throws, and the catch below handles it.
					infos=apiResponse.data._order;
						Log.e("showTypePopView", "infos: "+infos.size() );


				}else{
					Utils.tipDialog(this,apiResponse.message);
				}
				}catch (Exception e){
					Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
					Utils.saveCrashInfo2File(e);
				}
				break;
		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		if("client/v2/waimai/shop/items".equals(url)){
			ProgressHUD.dismiss();
			mListView.onRefreshComplete();
			if(!isRefresh && pageNum>1)
				pageNum--;
		}
		Utils.tipDialog(this,"网络异常请检查网网络");
		Log.e("onFailureOperation", "onFailureOperation: "+"\n"+url+"\n"+msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


	}


	@Override
	protected void onResume() {
		super.onResume();
		// When Global.isBack is set, this clears isClick and leaves isBack true.
		if(Global.isBack){
			Global.isBack=true;
			isClick=false;
		}
	}
}
