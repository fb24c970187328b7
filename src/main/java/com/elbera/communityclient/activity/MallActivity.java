/*
 * Runs the points-mall screen: a banner carousel, a category grid, a paged product grid with
 * pull-to-refresh, and a badge counting the goods picked for the cart. initView binds the views,
 * initData restores the cached cart and sends the first product request, and reques posts every
 * product request with HttpUtil.postPoint. The replies come back through onSuccesOperation(String,
 * PointResponse), which rebuilds the lists, merges products into Global.productList and redraws
 * the badge. Cart state lives both in the Global.found_* fields and in a FoundNumberCache entry
 * under key, and the adapter callback keeps the two in step. onResume and onNewIntent reload page
 * 1 and, through requestInfo, the member's point balance.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.GoodsAdapter;
import com.elbera.communityclient.adapter.MallTitleAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.model.FoundGoods;
import com.elbera.communityclient.model.FoundNumberCache;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.model.banners;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.CycleViewPager;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.ViewFactory;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.NoScrollGridView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城
 */

public class MallActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    /**
     * Category sent with every product request; the shown code leaves it at 0, because category
     * taps open FoundActivity instead of filtering here.
     */
    private int cate_id = 0;
    private CycleViewPager cycleViewPager;
    private MallTitleAdapter mTitleAdapter;
    private TextView mPointTv;
    private LinearLayout mOrderLl;
    private TextView mNumberTv;
    private GridViewForScrollView mGoodsGv;
    private GoodsAdapter adapter;
    private NoScrollGridView noScrollGridView;
    private ImageView mShopCarIv;
    private int pageNum = 1;//页码
    List<Data> photos = new ArrayList<Data>();
    /**
     * Cache key under which FoundNumberCache stores the cart selection that mirrors the
     * Global.found_* fields.
     */
    String key = "found_number";
    /**
     * Last non-empty banner list; it is kept when a reply carries no banners, so carousel clicks
     * can still index into it.
     */
    private List<banners> banner = new ArrayList<>();
    /**
     * Category list; its size also marks the extra grid cell that has no category of its own.
     */
    private List<Services> cate = new ArrayList<>();
    /**
     * Rows shown in the goods grid; pages are appended here unless isRefresh asks for a
     * replacement.
     */
    private List<PointItems> productList = new ArrayList<>();
    private PullToRefreshScrollView scrollView;//上下拉控件
    /**
     * When true, the next successful product reply replaces productList instead of appending to
     * it.
     */
    boolean isRefresh = true;
    String cateId;
    private List<PointItems> items = new ArrayList<>();
    boolean isLoad;
    private List<Data> allcats;
    private int j;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initView();
        onCrash();//程序崩溃
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(R.string.积分商城);
        mPointTv = (TextView) findViewById(R.id.found_point_tv);
        mOrderLl = (LinearLayout) findViewById(R.id.found_order_ll);
        mNumberTv = (TextView) findViewById(R.id.found_number_tv);
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.mall_fragment_cycle_viewpager);
        noScrollGridView = (NoScrollGridView) findViewById(R.id.mall_title_gv);
        mShopCarIv = (ImageView) findViewById(R.id.found_shopcar_iv);
        // The cached balance is shown only when a token is stored; otherwise the label keeps its
        // layout text.
        if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
            mPointTv.setText((String) SharedPreferencesUtil.getData(getContext(), "jifen", ""));
        }

        mOrderLl.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mShopCarIv.setOnClickListener(this);
        mTitleAdapter = new MallTitleAdapter(this);
        noScrollGridView.setAdapter(mTitleAdapter);
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to cate.size() lies one past the category list, so it sends an
                // empty cate_id instead of indexing past the end.
                if (position == cate.size()) {
                    cateId = "";
                } else {
                    cateId = cate.get(position).cate_id;
                }
                Intent intent = new Intent();
                intent.setClass(MallActivity.this, FoundActivity.class);
                intent.putExtra("cate_id", cateId);
                startActivity(intent);
            }
        });
        mGoodsGv = (GridViewForScrollView) findViewById(R.id.mall_goods_gv);
        // Keeps the grid from taking focus, so the enclosing scroll view does not jump to the grid
        // when items load.
        mGoodsGv.setFocusable(false);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.mall_scroll);//下拉刷新控件
        // Only pull-down is allowed at first; pull-up is turned on later, once a full page
        // arrives.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void initData() {
        // Each call to orderTips writes the current Global.found_* selection to the cache. There
        // are four cases: the cache exists and the count is above 0, so it is overwritten; the
        // cache exists and the count is 0, so the entry is removed and the badge hidden; there is
        // no cache and the count is above 0, so one is created; there is no cache and the count is
        // 0, so nothing happens.
        adapter = new GoodsAdapter(this, new GoodsAdapter.OnGoodsListener() {
            @Override
            public void orderTips(ImageView ball, int[] startLocation) {
                if (FoundNumberCache.getInstance().isExist((String) key)) {//判断有无购物车缓存
                    if (Global.found_number != 0) {//当选择商品时，赋值给缓存
                        FoundGoods foundGoods = FoundNumberCache.getInstance().loadAccount(key);
                        foundGoods.maps = Global.found_maps;
                        foundGoods.number = Global.found_number;
                        foundGoods.totalprice = Global.found_totalprice;
                        foundGoods.jifen = Global.found_jifen;
                        FoundNumberCache.getInstance().saveAccount(foundGoods, key);
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText(Global.found_number + "");
                    } else {//当未选择商品，删除缓存
                        mNumberTv.setVisibility(View.GONE);
                        FoundNumberCache.getInstance().clearAccount(key);
                    }
                } else {//当没有缓存，创建缓存
                    if (Global.found_number != 0) {
                        FoundGoods foundGoods = new FoundGoods();
                        foundGoods.maps = Global.found_maps;
                        foundGoods.number = Global.found_number;
                        foundGoods.totalprice = Global.found_totalprice;
                        foundGoods.jifen = Global.found_jifen;
                        FoundNumberCache.getInstance().saveAccount(foundGoods, key);
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText(Global.found_number + "");
                    }
                }
            }
        });
        adapter.notifyDataSetChanged();
        mGoodsGv.setAdapter(adapter);

        //取出积分缓存
        if (FoundNumberCache.getInstance().isExist(key)) {
            Global.found_maps = FoundNumberCache.getInstance().loadAccount(key).maps;
            Global.found_number = FoundNumberCache.getInstance().loadAccount(key).number;
            Global.found_totalprice = FoundNumberCache.getInstance().loadAccount(key).totalprice;
            Global.found_jifen = FoundNumberCache.getInstance().loadAccount(key).jifen;
            if (Global.found_number == 0) {
                mNumberTv.setVisibility(View.GONE);
            } else {
                mNumberTv.setVisibility(View.VISIBLE);
                mNumberTv.setText(Global.found_number + "");
            }
        }
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {//下拉刷新
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新UI
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down goes back to page 1 and empties the list, and isRefresh makes the
                // reply replace the rows.
                pageNum = 1;
                isLoad = true;
                isRefresh = true;
                productList.clear();// 清除商品列表信息
                reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);
                // doInBackground does nothing, so the spinner stops right after the request is
                // sent, not when its reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {//上拉加载
                // The page number is raised before the request, and isRefresh false makes the
                // reply append to the rows already shown.
                pageNum++;
                isRefresh = false;
                reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);
                new FinishRefresh().execute();
            }


        });
        // Only this first request passes isFirst, so only it shows the loading dialog.
        reques("client/mall/product/index", "" + cate_id, "" + pageNum, true);
    }

    /**
     * Sends an empty JSON object as the data form field; the reply is routed by url to
     * onSuccesOperation.
     */
    private void requestCate(String url) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(url, params, this);
    }

    //请求商品列表 (isFirst === true 显示加载框)
    private void reques(String url, String cate_id, String page, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载数据), false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, cate_id 0 and page 2 give the body {"cate_id":"0","page":"2"}, which is
        // sent as the form part "data".
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // The reply arrives in onSuccesOperation(String, PointResponse) or in onFailureOperation,
        // matched by url.
        HttpUtil.postPoint(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        switch (url) {
            case "client/mall/product/index":
                // The dialog is dismissed on every reply, whether or not this request opened it.
                ProgressHUD.dismiss();
                // The server signals success with the error string "0"; any other value shows the
                // server's message in the else branch.
                if (apiResponse.error.equals("0")) {
                    // Banners are replaced only by a non-empty list, and categories by any
                    // non-null list.
                    if (apiResponse.data.banner_list != null && apiResponse.data.banner_list.size() > 0) {
                        banner = apiResponse.data.banner_list;
                    }
                    if (apiResponse.data.nav_list != null) {
                        cate = apiResponse.data.nav_list;
                    }
                    // A page with fewer than 10 items is taken as the last one, so only pull-down
                    // stays enabled; a full page enables pull-up for the next one.
                    if (apiResponse.data.items.size() < 10) {
                        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }


                    ArrayList<String> banners = new ArrayList<String>();
                    Log.e("+++++++++++", "cate=" + (cate == null));
                    Log.e("+++++++++++", "cate=" + cate);
                    Log.e("+++++++++++", "Global.productList1111=" + Global.productList.size());

                    // isRefresh decides replace or append. For example, page 1 with 10 items, then
                    // a pull-up giving page 2 with 7 items, leaves 17 rows, and the mode falls
                    // back to pull-down only.
                    if (isRefresh) {
                        productList.clear();
                    }

                    Log.e("==============", "apiResponse: " + apiResponse.data.items.size());
                    // Each item is copied into a new PointItems. Its number is then overwritten
                    // with the cart count from Global.found_maps, and a product not yet in the map
                    // is entered with 0, so every product shown has a map entry.
                    for (int i = 0; i < apiResponse.data.items.size(); i++) {
                        PointItems product = new PointItems();
                        product.cate_id = apiResponse.data.items.get(i).cate_id;
                        product.product_id = apiResponse.data.items.get(i).product_id;
                        product.title = apiResponse.data.items.get(i).title;
                        product.photo = apiResponse.data.items.get(i).photo;
                        product.jifen = apiResponse.data.items.get(i).jifen;
                        product.info = apiResponse.data.items.get(i).info;
                        product.sales = apiResponse.data.items.get(i).sales;
                        product.sku = apiResponse.data.items.get(i).sku;
                        product.orderby = apiResponse.data.items.get(i).orderby;
                        product.freight = apiResponse.data.items.get(i).freight;
                        product.price = apiResponse.data.items.get(i).price;
                        product.number = apiResponse.data.items.get(i).number;
                        if (Global.found_maps.get(product.product_id) == null) {
                            Global.found_maps.put(product.product_id, 0);
                            product.number = 0;
                        } else {
                            product.number = Global.found_maps.get(product.product_id);
                        }
                        productList.add(product);
                        Log.e("==============", "productList: " + productList.size());
                    }
                    // The carousel list is wrapped for cycling: banners A, B, C give the views C,
                    // A, B, C, A. That is five views for three URLs, and the click listener undoes
                    // this one-place shift.
                    if (banner != null && banner.size() > 0) {
                        for (int i = 0; i < banner.size(); i++) {
                            banners.add(Api.IMAGE_ADDRESS + banner.get(i).thumb);
                        }
                        List<ImageView> views = new ArrayList<>();
                        views.add(ViewFactory.getImageView(getContext(), banners.get(banner.size() - 1)));
                        for (int i = 0; i < banners.size(); i++) {
                            views.add(ViewFactory.getImageView(getContext(), banners.get(i)));
                        }
                        views.add(ViewFactory.getImageView(getContext(), banners.get(0)));
                        cycleViewPager.setCycle(true);
                        cycleViewPager.setData(views, banners, mAdCycleViewListener);
                        cycleViewPager.setWheel(true);
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();

                    }
                    // The category grid is refilled on every successful reply, even if the list
                    // did not change.
                    if (cate != null) {
                        mTitleAdapter.setItems(cate);
                        mTitleAdapter.notifyDataSetChanged();
                    }

                    Log.e("===========", "onSuccesOperation: ");
                    // Global.productList gets all rows when it is empty. Otherwise it gets only
                    // the rows whose product_id is not yet there, so reloading the same page adds
                    // no duplicates.
                    if (Global.productList.size() == 0) {
                        Log.e("===========", "onSuccesOperation00000000000000: ");
                        Global.productList.addAll(productList);
                        Log.e("===========", "onSuccesOperation001: " + Global.productList.size());
                    } else {
                        Log.e("===========", "onSuccesOperation111111111: ");
                        for (int i = 0; i < productList.size(); i++) {
                            boolean isExist = false;
                            for (int j = 0; j < Global.productList.size(); j++) {
                                if (Global.productList.get(j).product_id.equals(productList.get(i).product_id)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                Global.productList.add(productList.get(i));
                            }
                        }
                        Log.e("===========", "onSuccesOperat2222220: ");
                    }
                    Log.e("===========", "Global.productList2222=" + Global.productList.size());
                    Log.e("===========", "productList" + productList.size());
                    // The adapter is handed the productList reference itself, so later clears and
                    // appends affect what it shows once it is notified.
                    adapter.setItems(productList);
                    adapter.notifyDataSetChanged();
                    // The badge is redrawn from Global.found_number because restored counts may
                    // have changed with this reply.
                    if (Global.found_number == 0) {
                        mNumberTv.setVisibility(View.GONE);
                    } else {
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText(Global.found_number + "");
                    }
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // The loading dialog is closed on any failure. Codes 1003, 1001 and 1004 each show a
        // dialog with a message string, and any other code is only logged.
        Log.e("onFailureOperation", "onFailureOperation: " + msg);
        ProgressHUD.dismiss();
        if (code == 1003) {
            Utils.tipDialog(this, getString(R.string.服务器出了点小问题));
        } else if (code == 1001) {
            Utils.tipDialog(this, getString(R.string.服务器繁忙));
        } else if (code == 1004) {
            Utils.tipDialog(this, getString(R.string.服务器繁忙));
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and is given a target only in the branches that start an
        // activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.found_shopcar_iv://跳转购物车
                // Opening the cart needs a stored token, and with a token it also needs at least
                // one item picked; otherwise the user is sent to login or shown a toast.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else {
                    if (Global.found_number == 0) {
                        Toast.makeText(this, R.string.请先选择商品, Toast.LENGTH_SHORT).show();
                    } else {
                        intent.setClass(this, FoundCommitOrderActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.found_order_ll:
                // The order list opens only when a token is stored; otherwise the login flow
                // starts.
                if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    intent.setClass(this, FoundOrderActivity.class);
                    startActivity(intent);
                } else {
                    Utils.getLogin(getContext());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload happens only when another screen has set Global.Tag to "back". The tag is
        // cleared first, so later resumes do not reload again.
        if (Global.Tag.equals("back")) {
            pageNum = 1;
            isRefresh = true;
            Global.Tag = "";
            requestInfo("client/member/info");
            reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent reloads the points balance and page 1 of the goods, with no loading
        // dialog.
        pageNum = 1;
        isRefresh = true;
        requestInfo("client/member/info");
        reques("client/mall/product/index", "" + cate_id, "" + pageNum, false);
    }

    /**
     * Uses HttpUtil.post rather than postPoint, so the reply goes to the ApiResponse overload of
     * onSuccesOperation.
     */
    private void requestInfo(String url) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/info":
                try {
                    if (apiResponse.error.equals("0")) {
                        DataInfos dataInfos = apiResponse.data;
                        SharedPreferencesUtil.saveData(getContext(), "jifen", dataInfos.jifen);
                        mPointTv.setText(dataInfos.jifen);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * Ends the pull-to-refresh animation. onPostExecute runs on the UI thread after the empty
     * background step, so onRefreshComplete is called after the refresh callback has returned, not
     * inside it.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }

    }

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int position, View imageView) {
            // In cycle mode the page index counts the wrapped view added at the front, so 1 is
            // subtracted. With views C, A, B, C, A, position 1 becomes banner 0 (A). A web page
            // opens only when that banner has a non-empty link.
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                if (!Utils.isEmpty(banner.get(position).link)){
                    Intent intent = new Intent(MallActivity.this,WebActivity.class);
                    intent.putExtra("url",banner.get(position).link);
                    intent.putExtra("title",banner.get(position).title);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onPageChange(int postion) {

        }

    };
}
