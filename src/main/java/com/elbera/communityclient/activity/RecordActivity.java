/*
 * Shows a paged exchange-record list with pull-to-refresh. initData attaches refresh listeners and
 * loads page 1 with a loading dialog. A pull-down resets pageNum to 1, and a pull-up increments
 * it. The reply handler reads pageNum to decide whether to replace or append the adapter content.
 * FinishRefresh closes the refresh indicator separately from the network reply.
 */
package com.elbera.communityclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.RecordAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBack;
    private TextView mTitleName;
    PullToRefreshListView mRecordListView;
    RecordAdapter mRecordAdapter;

    List<Data> items =new ArrayList<>();
    /**
     * Shared between the refresh listeners and onSuccesOperation; the reply handler reads its
     * current value, not the page number that was sent.
     */
    int pageNum=1;
    /**
     * Holds only the most recent page from the server; the adapter keeps the accumulated rows.
     */
    List<Data> datas =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("兑换记录");
        mRecordListView = (PullToRefreshListView) findViewById(R.id.record_listview);
        mRecordAdapter = new RecordAdapter(this);
        mRecordListView.setAdapter(mRecordAdapter);
    }

    @Override
    public void initData() {
        mRecordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the reply replace the adapter rows instead of appending.
                pageNum=1;
                request("client/mall/order/items", pageNum + "", false);
                // Its background step does nothing, so the indicator is closed almost at once on
                // the UI thread, whether or not the reply has arrived.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after the first load pageNum goes from 1 to 2, page "2" is
                // requested, and its rows are appended.
                pageNum += 1;
                request("client/mall/order/items", pageNum + "", false);
                new FinishRefresh().execute();

            }
        });
        // Only this first load passes isFirst = true, so only it shows the blocking loading
        // dialog.
        request("client/mall/order/items", pageNum+"", true);
    }

    /**
     * Sends data as {"page":"2"}, with the page as a string. The key is non-null, so the catch
     * only logs.
     */
    private void request(String url, String page, boolean isFirst) {
        if(isFirst){
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/mall/order/items":
                // Dismissed on every reply, so an error code does not leave the first load's
                // loading dialog up.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // Page 1 replaces the adapter rows; any later page is appended after them.
                        if (pageNum == 1) {
                            mRecordAdapter.setDatas(datas);
                            mRecordAdapter.notifyDataSetChanged();
                        } else {
                            mRecordAdapter.appendDatas(datas);
                            mRecordAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String error, int errorCode) {
        // Closes the first-load dialog if it is still open and shows the error text from the HTTP
        // layer.
        ProgressHUD.dismiss();
        displayToast(error);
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
     * Runs an empty background step only so that onRefreshComplete is called from onPostExecute on
     * the UI thread.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mRecordListView.onRefreshComplete();
        }
    }
}
