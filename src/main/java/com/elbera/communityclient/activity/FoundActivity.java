/*
 * Lists the points-mall products of one category page by page and keeps a cart of chosen
 * quantities. The cart lives in Global: found_maps maps product ids to counts, alongside the item
 * count, price total and points total. It is restored from FoundNumberCache in initData and
 * written back by saveCart each time the adapter's orderTips callback fires. Each product row
 * takes its count from found_maps when loaded and again in onRestart. Checkout needs a stored
 * token and a non-zero item count.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.elbera.communityclient.adapter.FoundAdapter;
import com.elbera.communityclient.model.FoundGoods;
import com.elbera.communityclient.model.FoundNumberCache;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城分类商品（extra "cate_id"，空为全部）：加减数量放入购物车（Global.found_* 与
 * FoundNumberCache），“去结算”进入 FoundCommitOrderActivity。
 */
public class FoundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cache key shared by the restore in initData and by saveCart.
     */
    static final String KEY = "found_number";
    private String cate_id;
    private PullToRefreshListView mListView;
    private FoundAdapter adapter;
    private TextView mNumberTv, mTotalTv;
    private List<PointItems> productList = new ArrayList<>();
    /**
     * Page sent with the next request; at 1 the reply replaces the list, higher pages append.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);
        cate_id = getIntent().getStringExtra("cate_id");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(R.string.积分商城);
        mTitleBack.setOnClickListener(this);
        mNumberTv = (TextView) findViewById(R.id.found_number_tv);
        mTotalTv = (TextView) findViewById(R.id.found_total_tv);
        findViewById(R.id.found_commit_btn).setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.found_lv);
        // After a quantity change the cart is persisted first, then the totals bar is redrawn from
        // Global.
        adapter = new FoundAdapter(this, new FoundAdapter.OnGoodsListener() {
            @Override
            public void orderTips(ImageView imageView, int[] location) {
                saveCart();
                showCart();
            }
        });
        // The adapter holds this same list object, so rows change by editing productList in place
        // and calling notifyDataSetChanged.
        adapter.setProductList(productList);
        mListView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up paging.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the parent's adapter so header rows added by the
                // pull-to-refresh list are accounted for in position.
                PointItems item = (PointItems) parent.getAdapter().getItem(position);
                Intent intent = new Intent(FoundActivity.this, MallProductDetailsActivity.class);
                intent.putExtra("product_id", item.product_id);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1, so the reply replaces the rows.
                pageNum = 1;
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the page before requesting, e.g. from page 1 it asks for page
                // 2, whose items are appended.
                pageNum++;
                request(false);
            }
        });
        // 取出购物车缓存
        if (FoundNumberCache.getInstance().isExist(KEY)) {
            FoundGoods foundGoods = FoundNumberCache.getInstance().loadAccount(KEY);
            Global.found_maps = foundGoods.maps;
            Global.found_number = foundGoods.number;
            Global.found_totalprice = foundGoods.totalprice;
            Global.found_jifen = foundGoods.jifen;
        }
        showCart();
        request(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 详情页或结算页可能改了数量
        for (PointItems item : productList) {
            // A product missing from the map shows 0.
            Integer number = Global.found_maps.get(item.product_id);
            item.number = number == null ? 0 : number;
        }
        adapter.notifyDataSetChanged();
        showCart();
    }

    private void request(boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载数据), false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.postPoint("client/mall/product/index", params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        switch (url) {
            case "client/mall/product/index":
                ProgressHUD.dismiss();
                mListView.onRefreshComplete();
                if (apiResponse.error.equals("0")) {
                    // Page 1 clears the list; later pages append to it.
                    if (pageNum == 1) {
                        productList.clear();
                    }
                    for (PointItems product : apiResponse.data.items) {
                        // 数量以本地购物车为准
                        if (Global.found_maps.get(product.product_id) == null) {
                            Global.found_maps.put(product.product_id, 0);
                        }
                        product.number = Global.found_maps.get(product.product_id);
                        productList.add(product);
                        // Each loaded product is also offered to the shared list, which skips
                        // duplicates.
                        addToGlobalList(product);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    // 结算页从 Global.productList 中取购物车商品，这里加入其中没有的商品
    private void addToGlobalList(PointItems product) {
        // Duplicates are detected by product_id with equals, in a linear scan.
        for (PointItems item : Global.productList) {
            if (item.product_id.equals(product.product_id)) {
                return;
            }
        }
        Global.productList.add(product);
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        mListView.onRefreshComplete();
        Utils.tipDialog(this, getString(R.string.服务器繁忙));
    }

    // 购物车数量和合计
    private void showCart() {
        mNumberTv.setText("已选" + Global.found_number + "件");
        mTotalTv.setText(Utils.setFormat("#.##", Global.found_jifen + "") + "积分 + "
                + getString(R.string.¥) + Utils.setFormat("#.##", Global.found_totalprice + ""));
    }

    /**
     * 把 Global 中的购物车存入缓存；购物车为空时清除缓存
     */
    static void saveCart() {
        // A zero item count means an empty cart: the cache entry is removed instead of saving
        // empty totals, so the next start restores nothing.
        if (Global.found_number == 0) {
            if (FoundNumberCache.getInstance().isExist(KEY)) {
                FoundNumberCache.getInstance().clearAccount(KEY);
            }
        } else {
            FoundGoods foundGoods = new FoundGoods();
            // Saves the map object Global holds together with the three totals under KEY.
            foundGoods.maps = Global.found_maps;
            foundGoods.number = Global.found_number;
            foundGoods.totalprice = Global.found_totalprice;
            foundGoods.jifen = Global.found_jifen;
            FoundNumberCache.getInstance().saveAccount(foundGoods, KEY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.found_commit_btn:
                // A missing or empty "token" sends the user to login first; an empty cart only
                // shows a toast.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else if (Global.found_number == 0) {
                    Toast.makeText(this, R.string.请先选择商品, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, FoundCommitOrderActivity.class));
                }
                break;
        }
    }
}
