/*
 * Shows the user's points-mall orders page by page, and each row can cancel its order or confirm
 * receipt. The adapter calls delete with an action type and a row position. Both actions are
 * posted to the server, and on success the list reloads from page 1, so row states come from the
 * server. The list also reloads from page 1 on every onRestart, and all replies are dispatched by
 * URL in onSuccesOperation.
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
import com.elbera.communityclient.adapter.FoundOrderAdapter;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城订单列表：分页加载，可取消订单、确认收货，点击进入订单详情。
 */
public class FoundOrderActivity extends BaseActivity implements View.OnClickListener, FoundOrderAdapter.OnDeleteListener {

    private PullToRefreshListView mListView;
    private FoundOrderAdapter adapter;
    /**
     * The same list object is given to the adapter and is updated in place.
     */
    private List<PointItems> items = new ArrayList<>();
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_order);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("我的订单");
        mTitleBack.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.found_order_lv);
        adapter = new FoundOrderAdapter(this, this);
        adapter.setItems(items);
        mListView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up paging.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the parent's adapter so the pull-to-refresh header rows do
                // not shift the position.
                PointItems item = (PointItems) parent.getAdapter().getItem(position);
                Intent intent = new Intent(FoundOrderActivity.this, FoundOrderDetailActivity.class);
                intent.putExtra("order_id", item.order_id);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page, whose items are appended.
                pageNum++;
                request(false);
            }
        });
        request(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从详情或支付页返回后刷新订单状态
        pageNum = 1;
        request(false);
    }

    private void request(boolean isFirst) {
        if (isFirst) {
            // Only the first load shows the blocking dialog; refreshes rely on the pull indicator.
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.postPoint("client/mall/order/items", params, this);
    }

    // 取消订单（"cancle"）或确认收货（"complete"）
    @Override
    public void delete(String type, int position, String remark) {
        // Any type other than "cancle" is treated as confirm, e.g. "complete" posts to
        // client/mall/order/confirm.
        String url = "cancle".equals(type) ? "client/mall/order/cancel" : "client/mall/order/confirm";
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // position indexes items directly.
            obj.put("order_id", items.get(position).order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.postPoint(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        // Dismissed for every reply, including list refreshes where no dialog was shown.
        ProgressHUD.dismiss();
        switch (url) {
            case "client/mall/order/items":
                // Only the list request ends the pull indicator.
                mListView.onRefreshComplete();
                if (apiResponse.error.equals("0")) {
                    // Page 1 replaces the rows; later pages append.
                    if (pageNum == 1) {
                        items.clear();
                    }
                    items.addAll(apiResponse.data.items);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
            case "client/mall/order/cancel":
            case "client/mall/order/confirm":
                if (apiResponse.error.equals("0")) {
                    // The URL suffix picks which toast is shown.
                    Toast.makeText(this, url.endsWith("cancel") ? "订单已取消！" : "已确认收货", Toast.LENGTH_SHORT).show();
                    // Reloads from page 1 so the changed order shows its new state.
                    pageNum = 1;
                    request(false);
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        mListView.onRefreshComplete();
        // Shows the message passed in by the HTTP layer for any failed request.
        displayToast(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
