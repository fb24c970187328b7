/*
 * Shows the account balance and a paged list of balance log entries loaded from the
 * client/member/log endpoint. request posts a JSON page number. onSuccesOperation replaces the
 * adapter contents when pageNum is 1 and appends them for later pages, and it updates the balance
 * text from every reply. Pull-down resets pageNum to 1 and pull-up advances it, so pageNum decides
 * both which page is requested and how the reply is merged. The recharge button opens
 * RechargeActivity.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.BalanceAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private ListView listView;
    private TextView mBalance;
    private Button mRecharge_button;
    private BalanceAdapter adapter;
    /**
     * A 1-based page counter. It must be set before request is called, because onSuccesOperation
     * reads it again to choose between replacing and appending.
     */
    private int pageNum = 1;
    /**
     * Holds only the most recently received page, not the accumulated list; the adapter keeps the
     * full list.
     */
    private List<Data> datas = new ArrayList<Data>();
    private PullToRefreshScrollView scrollView;
    private Button Recharge_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mBalance = (TextView) findViewById(R.id.balance);
        mRecharge_button = (Button) findViewById(R.id.recharge_button);
        listView = (ListView) findViewById(R.id.listview);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);


        mTitleName.setText("我的余额");
        listView.setFocusable(false);
        adapter = new BalanceAdapter(BalanceActivity.this);
        listView.setAdapter(adapter);

        // BOTH enables pull-down (reload page 1) and pull-up (next page) on the same container.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

        mRecharge_button.setOnClickListener(BalanceActivity.this);
        mBack.setOnClickListener(BalanceActivity.this);


    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the reply replace the list rather than append to it.
                pageNum = 1;
                request("client/member/log", "" + pageNum, false);
                // FinishRefresh does no background work, so the refresh indicator is dismissed
                // right after the request is sent rather than when the reply arrives.
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // For example, after the first load pageNum goes from 1 to 2 and the reply is
                // appended.
                pageNum++;
                request("client/member/log", "" + pageNum, false);
                new FinishRefresh().execute();
            }
        });

        // Only this first load passes isFirst as true, so only it shows the blocking loading
        // dialog; refreshes rely on the pull indicator instead.
        request("client/member/log", "" + pageNum, true);
    }

    /**
     * 请求操作
     *
     * @param url     地址
     * @param isFirst 是否是第一次  true:第一次
     */
    public void request(String url, String page, boolean isFirst) {
        // The page is sent as a string inside a JSON object in the form field data, for example
        // data={"page":"2"}.
        RequestParams params = new RequestParams(this);
        JSONObject jsobject = new JSONObject();
        try {
            jsobject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jsobject.toString();
        params.addFormDataPart("data", jsonString);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在请求数据...", false);
        }
        HttpUtil.post(url, params, this);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        // Replies are routed by endpoint path; other paths are ignored here, and the loading
        // dialog is not dismissed for them.
        switch (url) {
            case "client/member/log":
                ProgressHUD.dismiss();
                try {
                    // error "0" marks success; any other value shows the server message and leaves
                    // the list unchanged.
                    if (response.error.equals("0")) {
                        datas = response.data.items;
                        mBalance.setText(response.data.money);
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a missing data field, is
                    // caught, reported with a toast and written to the crash log file.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String error, int errorCode) {
        super.onFailureOperation(url, error, errorCode);
        // Dismissing here keeps the first-load dialog from staying up when the request fails.
        ProgressHUD.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.recharge_button:
                i.setClass(this, RechargeActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * An empty AsyncTask used only to run onRefreshComplete on the UI thread once the no-op
     * background step completes.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
