/*
 * Shows a paged, pull-to-refresh list of orders fetched with from "weixiu" and type "0", and opens
 * RepairOrderDetailsActivity for the tapped row's order_id. Every load goes through request, which
 * posts a JSON "data" form field to client/member/order/items with this fragment as callback.
 * onSuccesOperation then replaces the adapter rows when pageNum is 1 or appends them otherwise, so
 * pageNum must be set before each request. initData uses listview and adapter, so it must run
 * after onCreateView; it sets isPrepared and calls lazyLoad for the first load. RefreshEvents and
 * a REQUEST_PAY_CODE result each reload page 1.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.RepairOrderDetailsActivity;
import com.elbera.communityclient.adapter.RepairOderAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ToCompleteRepairFragment extends CustomerBaseFragment {
    /**
     * Request code checked in onActivityResult; only together with result code 500 does it reload
     * page 1, with the loading message shown.
     */
    public static final int REQUEST_PAY_CODE = 400;

    PullToRefreshListView listview;
    private RepairOderAdapter adapter;
    /**
     * Holds the last page received; onSuccesOperation overwrites it with each response's items
     * before handing them to the adapter.
     */
    private List<Data> datas = new ArrayList<>();
    /**
     * 1-based page last requested, shared by the refresh handlers, the event handler, lazyLoad and
     * onActivityResult, and read by onSuccesOperation to choose replace or append.
     */
    int pageNum = 1;
    private boolean isPrepared = false;       //准备好了
    /**
     * Set only after a successful response, so a failed or error response leaves lazyLoad free to
     * try again.
     */
    private boolean mHasLoadedOnce = false;    //只加载一次数据


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; between them onEventMainThread receives
        // RefreshEvents.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new RepairOderAdapter(getActivity());
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header rows of the inner ListView too, so the header
                // count is subtracted; e.g. with one header, position 1 maps to adapter row 0.
                Data data = (Data) adapter.getDatas().get(
                        position - listview.getRefreshableView().getHeaderViewsCount());
                Intent i = new Intent(getContext(), RepairOrderDetailsActivity.class);
                i.putExtra("order_id", data.order_id);
                startActivity(i);

            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 makes onSuccesOperation replace the list instead of
                // appending.
                pageNum = 1;
                request("client/member/order/items", "weixiu", "0", pageNum + "", false);
                // Completes the refresh indicator via FinishRefresh, independent of when the order
                // response arrives.
                new FinishRefresh().execute(new Void[0]);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Advanced before the request so the response, seeing pageNum above 1, is
                // appended; e.g. from 1 it becomes 2 and "2" is sent as page.
                pageNum++;
                request("client/member/order/items", "weixiu", "0", pageNum + "", false);
                new FinishRefresh().execute(new Void[0]);

            }
        });
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Sends {"from","type","page"} as one JSON string in the form field "data"; the reply comes
     * back through onSuccesOperation or onFailureOperation with the same url. isFirst only decides
     * whether the blocking loading message appears, and both callbacks dismiss it.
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
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Only these two messages trigger a silent page-1 reload; any other RefreshEvent is
        // ignored. equals is called on msg, so it must not be null.
        if (msg.equals("repair_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "weixiu", "0", pageNum + "", false);
        }

    }


    @Override
    protected void lazyLoad() {
        //如果没有准备好 或者已经加载过一次  不往下执行
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        //请求网络
        pageNum = 1;
        request("client/member/order/items", "weixiu", "0", pageNum + "", true);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the order-list url is handled here; other urls get just the base class handling.
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    // Error "0" means success; any other value shows the server message in a
                    // dialog and leaves the list and mHasLoadedOnce unchanged.
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // e.g. after two pull-ups pageNum is 3, so the third page's items are
                        // appended after the first two.
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                        mHasLoadedOnce = true;
                    } else {
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY_CODE && resultCode == 500) {
            pageNum = 1;
            request("client/member/order/items", "weixiu", "0", pageNum + "", true);
        }

    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Only codes 1003, 1001 and 1004 show a dialog; any other code just dismisses the loading
        // message.
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }


    /**
     * doInBackground does nothing; onPostExecute then runs on the main thread, so
     * onRefreshComplete is called after the refresh callback that started the task has returned.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listview.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
