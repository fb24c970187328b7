/*
 * Shows the member's coupons in a pull-to-refresh list, paged by a counter sent to the coupon
 * endpoint. initView binds the list, its empty view and TicketAdapter. initData wires row clicks
 * and both pull handlers, then sends the first request with a loading dialog. onSuccesOperation
 * replaces the adapter data for page 1 and appends it otherwise, while onFailureOperation
 * dismisses the dialog and rolls the counter back. FinishRefresh closes the pull indicator from
 * onPostExecute.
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
import com.elbera.communityclient.adapter.TicketAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitUseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private PullToRefreshListView listView;
    private TicketAdapter adapter;
    private ImageView mEmptyIv;
    /**
     * Coupons from the most recent successful reply; reassigned on each one.
     */
    private List<Data> items = new ArrayList<>();

    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_use);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("券");
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        mEmptyIv = (ImageView) findViewById(R.id.iv_empty);
        // The empty image is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(mEmptyIv);
        adapter = new TicketAdapter(getContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // PullToRefreshListView counts its header as row 0, so row 1 is the first ticket.
                Data data = (Data) adapter.getDatas().get(i - 1);
                // Opens the order details for the tapped ticket, passing its order_id.
                Intent intent = new Intent(WaitUseActivity.this, GroupOrderDetailsActivity.class);
                intent.putExtra("order_id", data.order_id);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The header's last-updated label is set to the current date and time in
                // abbreviated form.
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts from page 1, so the reply replaces the list instead of
                // appending to it.
                page = 1;
                request("client/member/coupon", page + "", false);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The counter is raised before the request, so the reply is appended. A failure
                // moves it back.
                page++;
                request("client/member/coupon", page + "", false);
                new FinishRefresh().execute();
            }
        });
        // Only this first load shows the loading dialog; requests from the pull handlers pass
        // false.
        request("client/member/coupon", page + "", true);
    }

    public void request(String url, String page, boolean loading) {
        cn.finalteam.okhttpfinal.RequestParams params = new cn.finalteam.okhttpfinal.RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The page number is sent as a string inside the JSON "data" field.
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (loading) {
            ProgressHUD.showLoadingMessage(WaitUseActivity.this, "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/coupon":
                ProgressHUD.dismiss();
                try {
                    // A reply with any error value other than "0" is ignored without a message.
                    if (apiResponse.error.equals("0")) {
                        items = apiResponse.data.items;
                        if (page == 1) {
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // This dismisses the dialog from the first load. page is rolled back on failure so the
        // same page is requested again.
        ProgressHUD.dismiss();
        if ("client/member/coupon".equals(url) && page > 1) {
            page--;
        }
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
     * doInBackground does no work, so onPostExecute runs soon after the request is queued and
     * closes the pull indicator on the main thread without waiting for the reply.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }
}
