/*
 * Shows a paged, pull-to-refresh list of orders fetched with from "paotui" and type "0", with an
 * empty-state image, and opens RunOrderDetailsActivity for the tapped row's order_id. Each load
 * posts a JSON "data" field to client/member/order/items through request, and onSuccesOperation
 * replaces the rows when pageNum is 1 or appends them otherwise, so pageNum is set before each
 * request. initData needs the views from onCreateView; it attaches the listeners, sets isPrepared
 * and calls lazyLoad. RefreshEvents received between onCreate and onDestroy reload page 1.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.RunOrderDetailsActivity;
import com.elbera.communityclient.adapter.RunOderAdapter;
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

public class ToCompleteRunFragment extends CustomerBaseFragment {
    /**
     * Image from the layout that the list shows in place of rows while the adapter is empty.
     */
    private ImageView mEmptyView;
    PullToRefreshListView listview;
    private RunOderAdapter adapter;
    /**
     * Holds the last page received; overwritten on each successful response before being passed to
     * the adapter.
     */
    private List<Data> datas = new ArrayList<>();
    /**
     * 1-based page last requested; set by the refresh and event handlers and read by
     * onSuccesOperation to choose replace or append.
     */
    int pageNum = 1;
    private boolean isPrepared = false;       //准备好了
    /**
     * Set only on a successful response, so after a failure or error reply lazyLoad can still
     * load.
     */
    private boolean mHasLoadedOnce = false;    //只加载一次数据

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy so onEventMainThread receives RefreshEvents in
        // between.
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
        mEmptyView = ((ImageView) view.findViewById(R.id.iv_empty));
        // Registered through the pull-to-refresh wrapper, which shows this image when the adapter
        // has no rows.
        listview.setEmptyView(mEmptyView);
        adapter = new RunOderAdapter(getActivity());
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), RunOrderDetailsActivity.class);
                // Header rows count in the click position, so they are subtracted; e.g. with one
                // header, position 1 is adapter row 0.
                int index = position - listview.getRefreshableView().getHeaderViewsCount();
                i.putExtra("order_id", ((Data) adapter.getDatas().get(index)).order_id);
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
                // Page 1 makes the response replace the current rows.
                pageNum = 1;
                request("client/member/order/items", "paotui", "0", pageNum + "", false);
                // Completes the refresh indicator through FinishRefresh, independent of the order
                // response.
                new FinishRefresh().execute(new Void[0]);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Incremented before the request so the reply is appended; e.g. 1 becomes 2 and
                // "2" is sent.
                pageNum++;
                request("client/member/order/items", "paotui", "0", pageNum + "", false);
                new FinishRefresh().execute(new Void[0]);
            }
        });
        isPrepared = true;
        lazyLoad();

    }

    /**
     * Packs from, type and page into one JSON string under the form field "data" and posts it with
     * this fragment as callback. isFirst only controls the blocking loading message, which both
     * result callbacks dismiss.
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

    @Override
    protected void lazyLoad() {
        //如果没有准备好 或者已经加载过一次  不往下执行
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        //请求网络
        request("client/member/order/items", "paotui", "0", pageNum + "", true);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the order-list url is handled; other urls get just the base class handling.
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    // Error "0" means success; other values show the server message and leave the
                    // rows and mHasLoadedOnce as they were.
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // e.g. pageNum 3 after two pull-ups appends the third page behind the
                        // first two.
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
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Codes 1003, 1001 and 1004 show a dialog; other codes only dismiss the loading message.
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Only these two messages reload page 1, without the loading message; equals is called on
        // msg, so it must not be null.
        if (msg.equals("run_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "paotui", "0", pageNum + "", false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The background step is empty; onPostExecute calls onRefreshComplete on the main thread once
     * the starting refresh callback has returned.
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
}
