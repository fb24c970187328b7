/*
 * Shows a paged, pull-to-refresh list of cash coupons for one shop, with the shop title,
 * coordinates and shop_id read from the launching Intent. initView builds the list and its
 * adapter. initData wires row taps to GroupDetailsActivity, links pull gestures to page requests
 * and fetches page 1. Every request goes to the client/tuan/quan endpoint through requestData.
 * onSuccesOperation then reads the shared pageNum to decide whether the returned items replace the
 * adapter's data or are appended to it.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.elbera.communityclient.adapter.CashAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金卷
 *
 */

public class CashActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView mListView;
    private ImageView mBack;
    private TextView mTitleName;

    CashAdapter cashAdapter;
    private String title, lat, lng, shop_id;
    /**
     * Page number of the latest request: 1 means the next response replaces the list, and anything
     * larger means it is appended. It changes when a request is sent, not when its response
     * arrives.
     */
    private int pageNum = 1;
    /**
     * Holds only the items of the most recent successful response.
     */
    private List<Data> itmes = new ArrayList<Data>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        lat = intent.getStringExtra("lat");
        lng = intent.getStringExtra("lng");
        shop_id = intent.getStringExtra("shop_id");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        // The title is the shop title from the Intent followed by a fixed suffix; if the extra is
        // missing, Java string concatenation shows it as "null".
        mTitleName.setText(title + "-" + "现金券");
        cashAdapter = new CashAdapter(this);
        mListView = (PullToRefreshListView) findViewById(R.id.group_cash_listview);
        mListView.setAdapter(cashAdapter);
    }

    @Override
    public void initData() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is the pull-to-refresh header, so row 1 is the first coupon.
                Data data = (Data) cashAdapter.getDatas().get(position - 1);
                Intent intent = new Intent();
                intent.setClass(CashActivity.this, GroupDetailsActivity.class);
                // The detail screen receives the coupon's tuan_id plus the fixed type "xianjin".
                intent.putExtra("tuan_id", data.tuan_id);
                intent.putExtra("type", "xianjin");
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(CashActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down restarts at page 1 and turns both pull directions back on, so the
                // next response replaces the whole list.
                pageNum = 1;
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                requestData("client/tuan/quan", lat, lng, shop_id, pageNum + "");
                // FinishRefresh does no background work, so the refresh indicator closes as soon
                // as the task posts back to the UI thread, whenever the HTTP response comes in.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after the first load pageNum is 1; one pull-up makes it 2 and sends
                // page "2", and the items that come back are appended.
                pageNum++;
                requestData("client/tuan/quan", lat, lng, shop_id, pageNum + "");
                new FinishRefresh().execute();
            }
        });
        requestData("client/tuan/quan", lat, lng, shop_id, pageNum + "");
    }

    /**
     * Packs lat, lng, shop_id and page into one JSON object and sends it as the single form field
     * "data", passing this activity as the callback target.
     */
    public void requestData(String url, String lat, String lng, String shop_id, String page) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("lat", lat);
            object.put("lng", lng);
            object.put("shop_id", shop_id);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        try{
            // Only an error code of "0" counts as success; any other code leaves the list
            // unchanged and shows no message.
            if (apiResponse.error.equals("0")) {
                itmes = apiResponse.data.items;
                if (pageNum == 1) {
                    cashAdapter.setDatas(itmes);
                } else {
                    cashAdapter.appendDatas(itmes);
                }
            }
        }catch(Exception e){
            Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }

    }
}
