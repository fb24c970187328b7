/*
 * Lists the current owner's bills in a pull-to-refresh list that pages both ways, drawn by the
 * inner BillAdapter straight from the shared items list. request posts the owner id and page
 * number. The reply, matched by path in onSuccesOperation, replaces items on page 1 and appends to
 * them on later pages, while any failure shows a network-error dialog. Tapping a bill opens its
 * detail screen, and onRestart reloads page 1.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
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

/**
 * 物业缴费：当前业主（Global.yezhuID）的账单列表，点击进入账单详情（BillDatailsActivity，extra "billid"）缴费。
 */
public class XiaoQuPaymentActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mListView;
    /**
     * Created with the field, so it exists before initView sets it on the list; it reads items
     * directly.
     */
    private BillAdapter adapter = new BillAdapter();
    private List<Data> items = new ArrayList<>();
    /**
     * The page last requested, from 1; the pull handlers, onRestart and the success handler all
     * share it.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoqu_payment);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("物业缴费");
        mTitleBack.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.bill_lv);
        mListView.setAdapter(adapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading the item through parent.getAdapter() rather than items keeps the lookup
                // correct when the list view has header views, because ListView then wraps the
                // adapter and counts the headers in position.
                Data item = (Data) parent.getAdapter().getItem(position);
                Intent intent = new Intent(XiaoQuPaymentActivity.this, BillDatailsActivity.class);
                // bill_id arrives as a string and must hold a decimal integer, since the detail
                // screen receives it as an int extra.
                intent.putExtra("billid", Integer.parseInt(item.bill_id));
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
                // Raised before the request so the reply is appended as that page; for example,
                // page 1 becomes page 2.
                pageNum++;
                request(false);
            }
        });
        request(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从缴费页返回后刷新账单状态
        pageNum = 1;
        // false keeps the loading overlay off; the list is replaced once page 1 arrives.
        request(false);
    }

    private void request(boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在加载", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("yezhu_id", Global.yezhuID);
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/xiaoqu/bill/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/xiaoqu/bill/items":
                ProgressHUD.dismiss();
                mListView.onRefreshComplete();
                // Any error other than "0" shows the server message and keeps the current rows.
                if (apiResponse.error.equals("0")) {
                    if (pageNum == 1) {
                        items.clear();
                    }
                    items.addAll(apiResponse.data.items);
                    adapter.notifyDataSetChanged();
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
        Utils.tipDialog(this, "网络异常请检查网网络");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Draws each bill straight from items with no view holder, so every call looks up its three
     * text views again on the row, whether new or recycled.
     */
    private class BillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(XiaoQuPaymentActivity.this).inflate(R.layout.item_xiaoqu_bill, parent, false);
            }
            // The price is the server's text after "¥" with no number formatting, so "120.00"
            // shows as "¥120.00"; any pay_status other than "0", even null, shows as paid.
            Data item = items.get(position);
            ((TextView) convertView.findViewById(R.id.bill_title_tv)).setText(item.bill_title);
            ((TextView) convertView.findViewById(R.id.bill_price_tv)).setText("¥" + item.total_price);
            // pay_status "0" 为未缴费
            ((TextView) convertView.findViewById(R.id.bill_status_tv)).setText("0".equals(item.pay_status) ? "未缴费" : "已缴费");
            return convertView;
        }
    }
}
