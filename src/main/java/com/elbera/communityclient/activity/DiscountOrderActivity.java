/*
 * Lists orders of the "maidan" kind page by page and opens DiscountOrderDetailsActivity for a
 * tapped row. pageNum is shared state: pull-down and the "order_pay_refresh" event reset it to 1,
 * pull-up raises it, and a failed list request lowers it again. Each request posts from, type and
 * page as JSON in one "data" form field. onSuccesOperation then replaces the adapter's rows when
 * pageNum is 1 and appends them otherwise. Only the first load shows the loading HUD, which both
 * callbacks dismiss.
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
import com.elbera.communityclient.adapter.DiscountOderAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountOrderActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private DiscountOderAdapter adapter;

    private PullToRefreshListView listview;
    /**
     * Holds only the latest page received. The adapter keeps the accumulated rows.
     */
    private List<Data> datas = new ArrayList<Data>();

    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_order);
        initView();
        onCrash();
    }

    /**
     * Does no background work, so onPostExecute runs on the main thread soon after execute. This
     * ends the pull animation without waiting for the request's callback.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listview.onRefreshComplete();
        }
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("优惠买单订单");

        listview = (PullToRefreshListView) findViewById(R.id.list_view);
        ImageView emptyview = (ImageView) findViewById(R.id.iv_empty);
        // The list shows this image whenever the adapter has no rows, as on first entry before any
        // data arrives.
        listview.setEmptyView(emptyview);

        adapter = new DiscountOderAdapter(this);
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list's own adapter counts the pull header, so the item is read through it.
                // The cast assumes the adapter holds Data objects.
                Data data = (Data) parent.getAdapter().getItem(position);
                Intent i = new Intent(getContext(),
                        DiscountOrderDetailsActivity.class);
                i.putExtra("order_id", data.order_id);
                startActivity(i);
            }
        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down always restarts at page 1, so its response replaces every row
                // instead of appending.
                pageNum = 1;
                request("client/member/order/items", "maidan", "1",
                        pageNum + "", false);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is raised before the response arrives and is lowered again on failure, so
                // the next pull retries that page.
                pageNum++;
                request("client/member/order/items", "maidan", "1",
                        pageNum + "", false);
                new FinishRefresh().execute();
            }
        });

        // The first load passes isFirst true, which is the only case that shows the loading HUD.
        request("client/member/order/items", "maidan", "1", pageNum + "", true);
    }

    /**
     * Builds {"from", "type", "page"} with page as a string, for example
     * {"from":"maidan","type":"1","page":"2"} on the first pull-up. The request posts to the given
     * url, and its answer returns through onSuccesOperation under that url.
     */
    public void request(String url, String from, String type, String page, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("from", from);
            object.put("type", type);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst){
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // pageNum is read at response time. For example, a pull-up from page 1
                        // makes it 2, so that page is appended, and a later pull-down sets it back
                        // to 1 and the list is rebuilt.
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * Reloads page 1 when another screen posts the "order_pay_refresh" message. This works only
     * while the activity is registered with the event bus.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        if (event.getmMsg().equals("order_pay_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "maidan", "1",
                    pageNum + "", false);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Only the order list path adjusts the counter, and only above 1, so page 1 is the floor
        // after a failed first page.
        if ("client/member/order/items".equals(url) && pageNum > 1) {
            pageNum--;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }

    }

}
