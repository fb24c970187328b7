/*
 * Shows one shop's market goods in a paged grid and keeps a shopping cart whose state lives in
 * Global. Per-item counts sit in Global.maps, keyed by product_id or product_id_spec_id. Running
 * totals sit in Global.number, Global.totalprice and Global.package_price, and every product seen
 * so far sits in Global.menuList. initData wires pull-up paging and the grid adapter, restores the
 * cart from the caches unless Global.Tag is "Again", and asks for the first page;
 * onSuccesOperation turns each product into a ShopMenuInfos and either replaces or extends the
 * grid. The adapter's buttons change the Global counts and call back to refresh the bar and fly a
 * ball to the cart icon, while the bar opens the cart popup built by getShopOrder and show or goes
 * to ordering through GotoOrder.
 */
package com.elbera.communityclient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ConfirmOrderActivity;
import com.elbera.communityclient.activity.GoodsActivity;
import com.elbera.communityclient.activity.LoginActivity;
import com.elbera.communityclient.activity.MarketDetailsActivity;
import com.elbera.communityclient.adapter.ShopCarAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.MarketNumberCache;
import com.elbera.communityclient.model.Products;
import com.elbera.communityclient.model.ShopMenu;
import com.elbera.communityclient.model.ShopMenuCaches;
import com.elbera.communityclient.model.ShopMenuInfos;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MarketBroadcastReceiver;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketGoodsFragment extends BaseFragment implements View.OnClickListener{
	private GridViewForScrollView gridView;
	/**
	 * Set from outside through setShop_id; it goes into every request body, the cache keys and the
	 * order intent, so it must be set before initData runs.
	 */
	private String shop_id;
	private String title;
	private MarketGoodsAdapter adapter;
	/**
	 * Category filter of the current grid; empty means no filter, and requestItems then leaves
	 * cate_id out of the request body.
	 */
	private String cate_id = "";
	List<Products> products = new ArrayList<Products>();
	/**
	 * Items shown in the grid, built from the responses; when isChange is set the next response
	 * clears it first, so a first page replaces the list while later pages extend it.
	 */
	List<ShopMenuInfos> shopMenu = new ArrayList<>();
	/**
	 * Page last requested; pull-up adds one, and pageLost takes it back when that page fails.
	 */
	int pageNum = 1;
	private PullToRefreshScrollView scrollView;
	private PopupWindow popupWindow;
	LinearLayout mBottomLl;
	TextView mNumberTv, mTotalPriceTv, mStatementTv,mSendPriceTv;
	/**
	 * Rows of the cart popup, rebuilt by getShopOrder; mSectionList and mSpecList run parallel to
	 * it, holding each row's index in Global.menuList and its spec index, or -1 for an item
	 * without specs.
	 */
	List<ShopMenuInfos> mShopCarList = new ArrayList<>();
	List<Integer> mSectionList = new ArrayList<>();
	List<Integer> mSpecList = new ArrayList<>();
	ImageView mShopCarIv;
	List<ShopMenuInfos> typeList = new ArrayList<>();
	ShopCarAdapter shopCarAdapter;
	MarketBroadcastReceiver receiver;
	/**
	 * Scratch flag for the duplicate check in onSuccesOperation.
	 */
	boolean isExist;
	boolean isType = false;
	boolean isRefrish = false;
	/**
	 * When true, the next successful response clears shopMenu before adding its products; set by a
	 * category change, a return in onResume and emptyCart, and cleared once used.
	 */
	boolean isChange = false;
	/**
	 * Shop data from the last successful response; its min_amount is the figure shown in the 起送
	 * texts.
	 */
	private Data shopinfo;
	private String shopName;
	HashMap<String,Integer> maps = new HashMap<>();
	int productCount;
	/**
	 * Cache keys built in initData: key for the saved ShopMenu totals, key1 for the saved count
	 * map.
	 */
	String key;
	String key1;
	
	/**
	 * 发送广播常量
	 */
	public final static String MESSAGE = "GET_CATEID";
	/**
	 * 广播传值用的键值
	 */
	public final static String KEY_MESSAGE = "message";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market_order, null);
		initView(view);
		onCrash();//控制抓取全局异常状态
		return view;
	}
	/**
	 * 外部传过来的shop_id
	 */
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	/**
	 * 外部传过来的cate_id判断是否应用
	 * @param cate_id
	 * @param isApply
	 */
	public void setCate_id(String cate_id,boolean isApply) {
		Log.e("+++++++++", "isApply="+isApply);
		Log.e("+++++++++", "cate_id="+cate_id);
		// Set before the request so its response clears shopMenu rather than appending to it.
		isChange = true;
		if (isApply) {
			// Both branches request page 1 with the given id; "0" is sent unchanged and only
			// isType differs.
			if (cate_id.equals("0")) {
				isType = false;
				isRefrish = true;
				pageNum = 1;
				requestItems(pageNum, cate_id);
				
			}else{
				isType = true;
				isRefrish = true;
				pageNum = 1;
				requestItems(pageNum, cate_id);
				
			}
		}else{
			// Not applied: the filter becomes empty and the page resets, but nothing is requested,
			// so the grid keeps its items until the next load.
			cate_id = "";
			pageNum = 1;
		}
		// Stored after requestItems, which got the id as a parameter; later pull-ups and reloads
		// read this field.
		this.cate_id = cate_id;
		
	}
	private void initView(View view) {
		Log.e("+++++++++", "initView");
		// 数量
		mNumberTv = (TextView) view.findViewById(R.id.shopcar_msg);
		// 总价
		mTotalPriceTv = (TextView) view.findViewById(R.id.shopcar_totalprice);
		// 去结算
		mStatementTv = (TextView) view.findViewById(R.id.order_statement);
		// 购物车bar
		mBottomLl = (LinearLayout) view.findViewById(R.id.shop_order_bottom);
		// 起送价
		mSendPriceTv = (TextView) view.findViewById(R.id.order_sendprice);
		gridView = (GridViewForScrollView) view.findViewById(R.id.grid_view);
		scrollView = (PullToRefreshScrollView)view.findViewById(R.id.scrollView);
		mShopCarIv = (ImageView) view.findViewById(R.id.wash_shopcar);
		// Only pull-up is enabled, and it loads the next page; onSuccesOperation turns paging off
		// when a page comes back short.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);  
		// 点击事件
		mBottomLl.setOnClickListener(this);
		mStatementTv.setOnClickListener(this);
		// Created once; show replaces its content, width and height before every display.
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 55);
		isRefrish = true;
		pageNum = 1;
	}
	
	@Override
	public void initData() {
		// Pull-up requests pageNum + 1 with the stored filter; pull-down does nothing.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {  
		    
		    @Override  
		    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {  
		        
		    }  

		    @Override  
		    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {  
		        
		      pageNum += 1;
		      isRefrish = false;
			  requestItems(pageNum, cate_id);
		    }  
		}); 
		// orderTips redraws the bar from the Global counts, showing 99+ above 99; the minus button
		// calls animation with a null ball, which the null check turns into a no-op.
		adapter = new MarketGoodsAdapter(getActivity(), new MarketGoodsAdapter.OnGoodsListener() {
			@Override
			public void orderTips() {
				if (Global.number > 99) {
					mNumberTv.setText("99+");
				} else {
					mNumberTv.setText("" + Global.number);
				}
				mTotalPriceTv.setText("¥"
						+ Utils.setFormat("#.##", Global.totalprice + ""));
				JudgeBottom();
			}

			@Override
			public void animation(ImageView ball, int[] startLocation) {
				if (ball != null) {
					setAnim(ball, startLocation);
				}

			}
		});
		gridView.setAdapter(adapter);
		Log.e("+++++++++", "initView");
		
		// A null tag is made empty so the equals below cannot throw.
		if (Global.Tag==null) {
			Global.Tag="";
		}
		Log.e("+++++++++++", "Global.Tag="+Global.Tag);
		// "Again" keeps the cart already in Global and only redraws the bar; any other tag reloads
		// this shop's cart from the caches or starts it empty.
		if (Global.Tag.equals("Again")) {
			if (Global.number > 99) {
				mNumberTv.setText("99+");
			} else {
				mNumberTv.setText("" + Global.number);
			}
			mTotalPriceTv.setText("¥"
					+ Utils.setFormat("#.##", Global.totalprice + ""));
			JudgeBottom();
		}else{
			key = "market_" + shop_id;
			key1 = "number_" + shop_id;
			// The saved count map replaces Global.maps only when one exists for this shop;
			// otherwise the current map stays as it is.
			if (MarketNumberCache.getInstance().isExist(key1)) {
				Global.maps = MarketNumberCache.getInstance().loadAccount(key1).maps;
			}
			if (ShopMenuCaches.getInstance().isExist(key)) {
				ShopMenu shopMenu = ShopMenuCaches.getInstance().loadAccount(key);
				Global.number = shopMenu.number;
				Global.package_price = shopMenu.package_price;
				Global.totalprice = shopMenu.totalprice;
				Global.min_amount = shopMenu.min_amount;
				if (Global.number > 99) {
					mNumberTv.setText("99+");
				} else {
					mNumberTv.setText("" + Global.number);
				}
				mTotalPriceTv.setText("¥"
						+ Utils.setFormat("#.##", Global.totalprice + ""));
				JudgeBottom();
			}else{
				Log.e("++++++++", "waimai_22222222");
				// No saved totals: the counters go to zero and the cached product list is emptied,
				// while Global.maps keeps whatever the step above left.
				Global.number = 0;
				Global.package_price = 0;
				Global.totalprice = 0;
				if (Global.menuList!=null) {
					Global.menuList.clear();
				}
			}
		}
		

		// Loads pageNum, which initView set to 1, without a category filter whatever cate_id
		// holds.
		requestItems(pageNum, "");
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Builds the JSON body with shop_id, page and an optional cate_id and posts it as the form
	 * field "data"; the answer arrives in onSuccesOperation or onFailureOperation for this URL.
	 * For example, page 2 of category "5" sends page 2 and cate_id "5" alongside the shop id.
	 */
	private void requestItems(int pageNum, String cate_id){
		ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("shop_id", shop_id);
			obj.put("page", pageNum);
			// An empty id leaves the key out of the body altogether.
			if (!Utils.isEmpty(cate_id)) {
				obj.put("cate_id", cate_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
		HttpUtil.post("client/waimai/product/marketitems", params, this);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Global.isBack is a one-shot flag: it is cleared, the count redrawn, and page 1 of the
		// current category reloaded so the items are rebuilt from the current Global.maps.
		if (Global.isBack) {

			Global.isBack = false;
			if (Global.number > 99) {
				mNumberTv.setText("99+");
			} else {
				mNumberTv.setText("" + Global.number);
			}
			isChange = true;
			pageNum = 1;
			Log.e("+++++++++", "onResume");
			Log.e("+++++++++", "cate_id="+cate_id);
			requestItems(pageNum, cate_id);
			mTotalPriceTv.setText("¥"
					+ Utils.setFormat("#.##", Global.totalprice + ""));
		}
		// An order from this cart leaves Global.maps without keys (ConfirmOrderActivity) while
		// the grid still shows its counts: the cart is emptied here as 清空 does.
		if (Global.maps.isEmpty() && !shopMenu.isEmpty()) {
			emptyCart();
		}
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		switch (url) {
        case "client/waimai/product/marketitems":
        	ProgressHUD.dismiss();
        	try {
        		// Error "0" means success; any other value shows the server message and gives the
        		// page back through pageLost.
        		if (apiResponse.error.equals("0")) {
        			ProgressHUD.dismiss();
        			shopinfo = apiResponse.data.shopinfo;
        			Global.min_amount = shopinfo.min_amount;
        			shopName = shopinfo.titleString;
        			
        			productCount = apiResponse.data.products.size();
        			Log.e("+++++++++++", "j="+productCount);
					// isChange makes this page replace the list; otherwise it is appended, as for
					// pull-up pages.
					if (isChange) {
						shopMenu.clear();
						isChange = false;
					}
        			Log.e("+++++++++++", "shopMenu="+shopMenu.size());
					for (int i = 0; i < productCount; i++) {
						Log.e("++++++++++++++", "11111111111111");
						ShopMenuInfos shopMenuInfos = new ShopMenuInfos();
						shopMenuInfos.shop_id = apiResponse.data.products.get(i).shop_id;
						shopMenuInfos.cate_id = apiResponse.data.products.get(i).cate_id +"";
						shopMenuInfos.product_id = apiResponse.data.products
								.get(i).product_id;
						shopMenuInfos.title = apiResponse.data.products.get(i).title;
						shopMenuInfos.price = apiResponse.data.products.get(i).price;
						shopMenuInfos.package_price = apiResponse.data.products.get(i).package_price;
						// Example: a product with no entry gets 0 in the map and starts at 0; one
						// whose entry is 3 starts at 3.
						if (Global.maps.get(shopMenuInfos.product_id)==null) {
							Global.maps.put(shopMenuInfos.product_id, 0);
							shopMenuInfos.number = 0;
						}else{
							Log.e("+++++++++", "number="+String.valueOf(Global.maps.get(shopMenuInfos.product_id)));
							shopMenuInfos.number = Global.maps.get(shopMenuInfos.product_id);
						}
						shopMenuInfos.min_amount = shopinfo.min_amount;
						shopMenuInfos.skus =  apiResponse.data.products.get(i).sale_sku;
						shopMenuInfos.sale_type =  apiResponse.data.products.get(i).sale_type;
						shopMenuInfos.photo =  apiResponse.data.products.get(i).photo;
						shopMenuInfos.is_spec = apiResponse.data.products.get(i).is_spec;
						// Spec products count per spec under product_id + "_" + spec_id; the
						// product's own key stays as set above.
						if (shopMenuInfos.is_spec.equals("1")) {
							shopMenuInfos.specs = apiResponse.data.products.get(i).specs;
							if (shopMenuInfos.specs.size()>0) {
								for (int m = 0; m < shopMenuInfos.specs.size(); m++) {
									if (Global.maps.get(shopMenuInfos.product_id+"_"+shopMenuInfos.specs.get(m).spec_id)==null) {
										Global.maps.put(shopMenuInfos.product_id+"_"+shopMenuInfos.specs.get(m).spec_id,0);
										shopMenuInfos.specs.get(m).number = 0;
									}else{
										shopMenuInfos.specs.get(m).number = Global.maps.get(shopMenuInfos.product_id+"_"+shopMenuInfos.specs.get(m).spec_id);
									}
								}
							}
						
						}else{
							shopMenuInfos.specs = apiResponse.data.products.get(i).specs;
							
						}
						Log.e("++++++++++++++", "22222222222");
						shopMenu.add(shopMenuInfos);
						Log.e("++++++++++++++", "33333333333");
						
					}
					Log.e("++++++++++++++", "shopMenu="+shopMenu.size());
					if (Global.menuList==null) {
						Global.menuList = new ArrayList<>();
					}
					// Global.menuList gathers products across pages and categories; a linear scan
					// by product_id means a product already there keeps its old object and is not
					// replaced.
					for (int i = 0; i < shopMenu.size(); i++) {
						isExist = false;
						for (int j = 0; j < Global.menuList.size(); j++){
							if (Global.menuList.get(j).product_id.equals(shopMenu.get(i).product_id)) {
								isExist = true;
								break;
							}
						}
						if (!isExist) {
							Global.menuList.add(shopMenu.get(i));
						}
					}
					adapter.setDatas(shopMenu);
					adapter.notifyDataSetChanged();
					// A page whose size differs from Global.PAGESIZE is taken as the last and
					// turns pull-up off; with a page size of 10, a page of 7 items stops paging.
					if (productCount !=Global.PAGESIZE) {
						scrollView.setMode(PullToRefreshBase.Mode.DISABLED);  
					}else{
						scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);  
					}
					// The bar is reset to the minimum-order text, then JudgeBottom swaps in the
					// checkout text if the total reaches the minimum.
					mSendPriceTv.setVisibility(View.VISIBLE);
					mStatementTv.setVisibility(View.GONE);
					JudgeBottom();
					scrollView.onRefreshComplete(); 
					
				} else {
					ProgressHUD.dismiss();
					Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
					pageLost();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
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
		ProgressHUD.dismiss();
		Toast.makeText(getActivity(), "网络异常请检查网网络", Toast.LENGTH_SHORT).show();
		pageLost();
	}

	/** A page that didn't come: the pull-up spinner stops, and the next pull-up asks for that page again. */
	private void pageLost() {
		scrollView.onRefreshComplete();
		// Page 1 stays 1; a failed pull-up from page 2 to 3 leaves pageNum at 2, so the next
		// pull-up asks for page 3 again.
		if (pageNum > 1) {
			pageNum--;
		}
	}
	@Override
	public void onClick(View v) {
		// The bar toggles the cart popup and the checkout text goes to ordering; both rebuild the
		// cart rows first, so an empty cart only shows a toast.
		switch (v.getId()) {
		case R.id.shop_order_bottom:
			Log.e("++++++++++", "mShopCarList="+mShopCarList.size());
			// 获取购物车订单详情
			getShopOrder();
			Log.e("++++++++++", "mShopCarList111="+mShopCarList.size());
			if (mShopCarList.size() == 0) {
				Toast.makeText(getActivity(), "暂无商品", Toast.LENGTH_SHORT).show();
			} else {
				if (!popupWindow.isShowing()) {
					show();
				} else {
					popupWindow.dismiss();
				}
			}
			break;
		case R.id.order_statement:
			// 获取购物车订单详情
			getShopOrder();
			if (mShopCarList.size() == 0) {
				Toast.makeText(getActivity(), "暂无商品", Toast.LENGTH_SHORT).show();
			} else {
				GotoOrder();
			}
			break;
		// The clear row inside the popup uses this listener too, registered in show.
		case R.id.order_clean:
			// 清空数据
			emptyCart();
			popupWindow.dismiss();
		default:
			break;
		}
	}

	/** Empties the cart: the counts, the totals and the bar, and reloads page 1 of the category. */
	private void emptyCart() {
		mShopCarList.clear();
		Global.maps.clear();
		// A new map is put in place after the clear, so code still holding the old map sees it
		// empty.
		Global.maps = new HashMap<>();
		Global.number = 0;
		Global.totalprice = 0;
		Global.package_price = 0;
		isChange = true;
		Log.e("+++++++++", "Clean");
		// Reloads page 1 of the current category, replacing the grid through isChange, and pages
		// on from there. The loop that follows zeroes the cached items at once.
		pageNum = 1;
		requestItems(pageNum, cate_id);
		for (int i = 0; i < Global.menuList.size(); i++) {
			if (Global.menuList.get(i).is_spec.equals("1")) {
				for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
					Global.maps.put(Global.menuList.get(i).product_id+"_"+Global.menuList.get(i).specs.get(j).spec_id,0);
					Global.menuList.get(i).specs.get(j).number = 0;
				}
			}else{
				Global.maps.put(Global.menuList.get(i).product_id,0);
				Global.menuList.get(i).number = 0;
			}
		}
		// The bar is redrawn directly here; the minimum-order state is redone by JudgeBottom when
		// the reload answers.
		mNumberTv.setText("" + Global.number);
		mTotalPriceTv.setText("¥"
				+ Utils.setFormat("#.##", Global.totalprice + ""));
	}

	/**
	 * Fills the single popup with a fresh cart layout on each call: header figures from Global, a
	 * ShopCarAdapter over the rows getShopOrder built, and a clear row that comes back to onClick.
	 * Callers run getShopOrder first and call this only with a non-empty cart.
	 */
	private void show() {
		// 获取购物车弹窗布局
		View popupWindow_view = ((LayoutInflater) getActivity().getSystemService(
				getActivity().LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_shopcar, null, false);
		popupWindow.setContentView(popupWindow_view);
		// 设置背景颜色
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		popupWindow.setBackgroundDrawable(color);
		popupWindow.setAnimationStyle(R.style.pw);
		// Full display width; this replaces the size given when the popup was created.
		popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());

		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 将窗口显示在指定的位置，所有参照物都是在整个屏幕
		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MarketDetailsActivity.mTransparentLl.setVisibility(View.GONE);

			}
		});
		// 清空购物车
		LinearLayout mCleanLl = (LinearLayout) popupWindow_view.findViewById(R.id.order_clean);
		// 购物车listview
		ListView mOrderLv = (ListView) popupWindow_view.findViewById(R.id.shopcar_list);
		// 购物车数目
		final TextView mPopMsgTv = (TextView) popupWindow_view.findViewById(R.id.shopcar_msg);
		// 总计价格
		final TextView mPopTotalPriceTv = (TextView) popupWindow_view
				.findViewById(R.id.shopcar_totalprice);
		// 去结算
		final TextView mPopSettlementTv = (TextView) popupWindow_view
				.findViewById(R.id.order_settlement);
		// 起送价
		final TextView mPopSendPriceTv = (TextView) popupWindow_view
				.findViewById(R.id.shopcar_sendprice);
		// The check uses the first cached product's min_amount and the text uses shopinfo's; a
		// total of 18.5 against a minimum of 20 hides the settle button and shows ¥20起送.
		boolean reachedMin = !(Global.totalprice < Float.parseFloat(Global.menuList.get(0).min_amount));
		if (reachedMin) {
			mPopSettlementTv.setVisibility(View.VISIBLE);
			mPopSendPriceTv.setVisibility(View.GONE);
		} else {
			mPopSettlementTv.setVisibility(View.GONE);
			mPopSendPriceTv.setVisibility(View.VISIBLE);
			mPopSendPriceTv.setText("¥"+shopinfo.min_amount + "起送");
		}
		if (Global.number > 99) {
			mPopMsgTv.setText("99+");
		} else {
			mPopMsgTv.setText(Global.number + "");
		}
		mPopTotalPriceTv.setText("¥"
				+ Utils.setFormat("#.##", Global.totalprice + ""));
		mPopSettlementTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GotoOrder();
			}
		});
		// Changes made in the popup list update both the grid and the popup header, and the bar's
		// checkout state is recomputed here against shopinfo.min_amount.
		shopCarAdapter = new ShopCarAdapter(getActivity(), new ShopCarAdapter.OnOrderListener() {

			@Override
			public void orderTips() {
				adapter.notifyDataSetChanged();
				if (Global.number > 99) {
					mNumberTv.setText("99+");
					mPopMsgTv.setText("99+");
				} else {
					mNumberTv.setText("" + Global.number);
					mPopMsgTv.setText("" + Global.number);
				}
				mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
				mPopTotalPriceTv.setText("¥"
						+ Utils.setFormat("#.##", Global.totalprice + ""));
				// 判断是否满足起送价
				if (Global.totalprice < Float.parseFloat(shopinfo.min_amount)) {
					mPopSettlementTv.setVisibility(View.GONE);
					mPopSendPriceTv.setVisibility(View.VISIBLE);
					mPopSendPriceTv.setText("¥"+shopinfo.min_amount + "起送");
					//底部结算不开放
					mSendPriceTv.setVisibility(View.VISIBLE);
					mStatementTv.setVisibility(View.GONE);
					mSendPriceTv.setText("¥"+shopinfo.min_amount + "起送");
				} else {
					mPopSettlementTv.setVisibility(View.VISIBLE);
					mPopSendPriceTv.setVisibility(View.GONE);
					//底部结算开放
					mSendPriceTv.setVisibility(View.GONE);
					mStatementTv.setVisibility(View.VISIBLE);
				}
			}
		});
		
		shopCarAdapter.setNumber(1);
		shopCarAdapter.setShopCarList(mShopCarList);
		shopCarAdapter.setmSpecList(mSpecList);
		shopCarAdapter.setSectionList(mSectionList);
		mOrderLv.setAdapter(shopCarAdapter);
		Utils.setListViewHeightBasedOnChildren(mOrderLv);
		// The overlay shown here is hidden again by the dismiss listener set above.
		MarketDetailsActivity.mTransparentLl.setVisibility(View.VISIBLE);
		mCleanLl.setOnClickListener(this);
	}

	/**
	 * 菜品适配器
	 */
	public static class MarketGoodsAdapter extends BaseAdp {
		private LayoutInflater mInflater;
		private OnGoodsListener goodsListener;
		protected Context context;

		public MarketGoodsAdapter(Context context,
				OnGoodsListener goodsListener) {
			super(context);
			mInflater = LayoutInflater.from(context);
			this.goodsListener = goodsListener;
			this.context = context;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_market_order,
						null);
				holder.mDishsName = (TextView) convertView
						.findViewById(R.id.body_dishes_name);
				holder.mDishsPrice = (TextView) convertView
						.findViewById(R.id.body_dishes_price);
				holder.mDishsNumber = (TextView) convertView
						.findViewById(R.id.body_number);
				holder.mDishsPic = (ImageView) convertView
						.findViewById(R.id.body_dishes_pic);
				holder.mSub = (ImageView) convertView.findViewById(R.id.body_sub);
				holder.mAdd = (ImageView) convertView.findViewById(R.id.body_add);
				holder.mChooseTypeTv = (TextView) convertView
						.findViewById(R.id.order_choose_type);
				holder.mChooseNumLl = (RelativeLayout) convertView
						.findViewById(R.id.order_choose_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The list comes from setDatas, which onSuccesOperation calls with shopMenu.
			final ShopMenuInfos data = (ShopMenuInfos) datas.get(position);
			holder.mDishsName.setText(data.title);
			holder.mDishsPrice.setText("¥" + data.price);
			Utils.displayImage(Api.IMAGE_ADDRESS+data.photo, holder.mDishsPic);
			// Looked up by product_id only, so for a spec product this is the product-level entry,
			// which the buttons here do not change.
			Integer number = Global.maps.get(data.product_id);
			holder.mDishsNumber.setText(""
					+ String.valueOf(number));
			// A recycled cell shows the minus button and count only when this product is in the cart
			// (after an order, until the grid reloads, the map holds no key for it).
			int countVisibility = number != null && number > 0 ? View.VISIBLE : View.GONE;
			holder.mSub.setVisibility(countVisibility);
			holder.mDishsNumber.setVisibility(countVisibility);
			holder.mDishsPic.setTag(position);
			// Tapping the picture or 选规格 opens GoodsActivity with the product, its shop and the
			// cell position, marked as a market item.
			holder.mDishsPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer i = (Integer) v.getTag();
					Intent intent = new Intent();
					intent.setClass(context, GoodsActivity.class);
					intent.putExtra("product_id", data.product_id);
					intent.putExtra("product_title", data.title);
					intent.putExtra("shop_id", data.shop_id);
					intent.putExtra("position", i);
					intent.putExtra("type", "market");
					context.startActivity(intent);
				}
			});
			// Three states: is_spec "1" shows 选规格 and hides the counter; otherwise the counter
			// shows when sale_type is "0" or skus is not "0"; anything else is shown as 已售罄.
			if (data.is_spec.equals("1")) {
				holder.mChooseTypeTv.setVisibility(View.VISIBLE);
				holder.mChooseTypeTv.setText("选规格");
				holder.mChooseTypeTv.setTextColor(context.getResources()
						.getColor(R.color.themecolor));
				holder.mChooseTypeTv
						.setBackgroundResource(R.drawable.bg_choose_round);
				holder.mChooseTypeTv.setTag(position);
				holder.mChooseTypeTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Integer i = (Integer) v.getTag();
						Intent intent = new Intent();
						intent.setClass(context, GoodsActivity.class);
						intent.putExtra("product_id", data.product_id);
						intent.putExtra("product_title", data.title);
						intent.putExtra("shop_id", data.shop_id);
						intent.putExtra("position", i);
						intent.putExtra("type", "market");
						context.startActivity(intent);

					}
				});
				holder.mChooseNumLl.setVisibility(View.GONE);
			} else if (data.sale_type.equals("0")
					|| !data.skus.equals("0")) {
				holder.mChooseNumLl.setVisibility(View.VISIBLE);
				holder.mChooseTypeTv.setVisibility(View.GONE);
			} else {
				holder.mChooseNumLl.setVisibility(View.GONE);
				holder.mChooseTypeTv.setVisibility(View.VISIBLE);
				holder.mChooseTypeTv.setText("已售罄");
				holder.mChooseTypeTv.setTextColor(context.getResources()
						.getColor(R.color.white));
				holder.mChooseTypeTv
						.setBackgroundResource(R.drawable.bg_sale_round);
			}

			holder.mSub.setTag(position);
			holder.mSub.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Integer tag = (Integer) v.getTag();
					// The count is reread from Global.maps before changing it; at 0 only a toast
					// shows, otherwise one unit comes off the item, the map and the totals.
					data.number = Global.maps.get(data.product_id);
					if ((data.number == 0)) {
						ToastUtil.show(context, context.getString(R.string.不能再减啦));
						Global.maps.put(data.product_id, 0);
					} else {

						data.number--;
						Global.maps.put(data.product_id, data.number);
						Global.number--;
						Global.totalprice -= data.price;
						Global.package_price -= data.package_price;
						holder.mDishsNumber.setText(data.number + "");
						goodsListener.orderTips();
					}

					// Reaching 0 hides the minus button and count with the slide-in animation.
					if (data.number == 0) {
						Animation in = AnimationUtils.loadAnimation(context,
								R.anim.translate_sub_in);
						holder.mSub.startAnimation(in);
						holder.mDishsNumber.startAnimation(in);
						holder.mSub.setVisibility(View.GONE);
						holder.mDishsNumber.setVisibility(View.GONE);
					}
					// A null ball makes the listener skip the fly animation.
					goodsListener.animation(null, null);
				}
			});

			holder.mAdd.setTag(position);
			holder.mAdd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Integer tag = (Integer) v.getTag();
					boolean isStop = false;
					// 不限库存时上限为99
					int sku = data.sale_type.equals("0")
							? 99
							: Integer.parseInt(data.skus);
					// Example: skus "3" with a count of 3 stops with 库存不足, and unlimited stock at
					// 99 stops with 不能再加啦; the cap is checked by equality.
					data.number = Global.maps.get(data.product_id);

					if (data.number == sku) {
						isStop = true;
						if (sku == 99) {
							ToastUtil.show(context,
									context.getString(R.string.不能再加啦));
						} else {
							ToastUtil.show(context,
									context.getString(R.string.库存不足));
						}
					} else {
						// From 0, the minus button and count slide back into view before the first
						// increment.
						if (data.number == 0) {
							Animation out = AnimationUtils.loadAnimation(
									context, R.anim.translate_sub_out);
							holder.mSub.setVisibility(View.VISIBLE);
							holder.mDishsNumber.setVisibility(View.VISIBLE);
							holder.mSub.startAnimation(out);
							holder.mDishsNumber.startAnimation(out);
							holder.mDishsNumber.setText(data.number + "");
						}
						data.number++;
						Global.number++;
						Global.totalprice += data.price;
						Global.package_price += data.package_price;

						holder.mDishsNumber.setText(data.number + "");
						Global.maps.put(data.product_id, data.number);
						goodsListener.orderTips();
					}
					// Only an accepted add launches a ball from the button's window position.
					if (!isStop) {
						int[] startLocation = new int[2];
						v.getLocationInWindow(startLocation);
						ImageView ball = new ImageView(context);
						ball.setImageResource(R.mipmap.icon_ball_anim);
						goodsListener.animation(ball, startLocation);
					}
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			private TextView mDishsName;
			private TextView mDishsPrice;
			private TextView mDishsNumber;
			private ImageView mDishsPic;
			private ImageView mSub;
			private ImageView mAdd;
			private TextView mChooseTypeTv;
			RelativeLayout mChooseNumLl;
		}

		/** 活动接口，用于回调传值 */
		protected interface OnGoodsListener {
			void orderTips();

			void animation(ImageView ball, int[] startLocation);
		}
	}
	/**
	 * 获取购物车订单详情
	 */
	private void getShopOrder() {
		// Rebuilds the three parallel lists from scratch. For each cached product, every spec with
		// a positive count becomes a new row titled "title(spec_name)" at the spec price. A
		// non-spec product with a non-zero count is added as it is. Example: a product at index 2
		// in Global.menuList whose second spec has count 2 adds a row with section 2, spec 1 and
		// number 2.
		mSectionList.clear();
		mShopCarList.clear();
		mSpecList.clear();
		for (int i = 0; i < Global.menuList.size(); i++) {
			if (Global.menuList.get(i).is_spec.equals("1")) {
				for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
					if (Global.maps.get(Global.menuList.get(i).product_id+"_"+Global.menuList.get(i).specs.get(j).spec_id) > 0) {
						ShopMenuInfos menuInfos = new ShopMenuInfos();
						menuInfos.title = Global.menuList.get(i).title+"("+Global.menuList.get(i).specs.get(j).spec_name+")";
						menuInfos.price = Global.menuList.get(i).specs.get(j).price;
						menuInfos.number = Global.maps.get(Global.menuList.get(i).product_id+"_"+Global.menuList.get(i).specs.get(j).spec_id);
						menuInfos.sale_type = Global.menuList.get(i).sale_type;
						menuInfos.skus = Global.menuList.get(i).skus;
						menuInfos.product_id = Global.menuList.get(i).product_id;
						// The spec count is also copied back onto the cached spec, so the popup
						// and the cache agree.
						Global.menuList.get(i).specs.get(j).number = Global.maps.get(Global.menuList.get(i).product_id+"_"+Global.menuList.get(i).specs.get(j).spec_id);
						mSectionList.add(i);
						mSpecList.add(j);
						mShopCarList.add(menuInfos);
					}
				}
				
			} else {
				if (Global.maps.get(Global.menuList.get(i).product_id) != 0) {
					mSectionList.add(i);
					// -1 marks a row with no spec; the row is the cached object itself, not a
					// copy.
					mSpecList.add(-1);
					Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
					mShopCarList.add(Global.menuList.get(i));
				}
			}
		}
	}
	/**
	 * 确认订单
	 */
	private void GotoOrder() {
		// Without a token the user goes to LoginActivity instead; the cart stays in Global either
		// way.
		if (Utils.isEmpty(Global.token)) {
			Intent i = new Intent(getActivity(), LoginActivity.class);
			startActivity(i);
		} else {
	
			Intent i = new Intent(getActivity(), ConfirmOrderActivity.class);
			i.putExtra("shop_id", shop_id);
			i.putExtra("type", "market");
			i.putExtra("shopName", shopName);
			startActivity(i);
		}
	}
	/**
	 * 判断底部提示跟价格
	 */
	private void JudgeBottom(){
		// Nothing changes while the cached product list is null or empty. Otherwise the checkout
		// text shows only once Global.totalprice reaches the first cached product's min_amount,
		// for example 20 or more when the minimum is "20".
		if (Global.menuList!=null) {
			if (Global.menuList!=null) {
				if (Global.menuList.size()!=0) {
					if (Global.totalprice < Float.parseFloat(Global.menuList.get(0).min_amount)) {
						mSendPriceTv.setVisibility(View.VISIBLE);
						mStatementTv.setVisibility(View.GONE);
						mSendPriceTv.setText("¥"+shopinfo.min_amount + "起送");
					} else {
						mSendPriceTv.setVisibility(View.GONE);
						mStatementTv.setVisibility(View.VISIBLE);
					}
				}
				
			}

		}
		
	}
	/**
	 * 飞向购物车效果
	 * 
	 * @param startLocation
	 */
	private ViewGroup anim_mask_layout;

	/**
	 * Moves the ball from the tapped add button toward the cart icon: X moves linearly and Y
	 * accelerates, so the path curves, and both run together for 500 ms.
	 */
	public void setAnim(final View v, int[] startLocation) {
		anim_mask_layout = null;
		// Each call adds a new full-screen overlay to the window's decor view to hold the ball; it
		// is removed when the ball lands.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);
		int[] endLocation = new int[2];
		mShopCarIv.getLocationInWindow(endLocation);

		// X ends 40 px from the window's left edge whatever the start, so a ball starting at x 300
		// moves by -260; Y moves by the distance to the cart icon's top, so 1700 - 600 moves by
		// 1100.
		int endX = 0 - startLocation[0] + 40;
		int endY = endLocation[1]
				- startLocation[1];

		TranslateAnimation translateAnimationX = new TranslateAnimation(
				0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(
				0, 0, 0, endY);
		translateAnimationY
				.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		// The set does not keep its end position; the end listener hides the ball and removes its
		// overlay anyway.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 设置动画持续时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束: the ball's layer leaves the decor view with it
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				ViewGroup layer = (ViewGroup) v.getParent();
				((ViewGroup) layer.getParent()).removeView(layer);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	/**
	 * 设置动画View的布局位置
	 * 
	 * @param vg
	 * @param vb
	 * @param location
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View vb,
		int[] location) {
		// Places the ball with margins equal to its window position, measured from the overlay's
		// top-left corner, and returns the same view it was given.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		vb.setLayoutParams(lp);
		return vb;
	}

	private ViewGroup createAnimLayout() {
		// Each overlay is a transparent, full-size LinearLayout added on top of the decor view;
		// every overlay gets the id Integer.MAX_VALUE - 1, so that id does not tell them apart.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE - 1);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
}
