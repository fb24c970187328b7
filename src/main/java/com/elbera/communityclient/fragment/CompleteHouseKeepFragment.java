/*
 * Lists the user's housekeeping orders of type 1, with page-by-page loading, pull-to-refresh and a
 * tap-through to HouseKeepOrderDetailsActivity. onCreateView builds the list and marks the
 * fragment prepared. initData registers with EventBus, sets the click and refresh listeners and
 * calls lazyLoad. All requests post to client/member/order/items with from "house", and the shared
 * pageNum decides whether a successful response replaces or appends rows. Only the first lazy load
 * shows the loading dialog; pull and event reloads do not.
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
import com.elbera.communityclient.activity.HouseKeepOrderDetailsActivity;
import com.elbera.communityclient.adapter.HouseKeepOderAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成的保姆订单
 */
public class CompleteHouseKeepFragment extends CustomerBaseFragment {
    /**
     * Holds the last page of orders received. Each successful response reassigns it before it is
     * handed to the adapter.
     */
    private List<Data> datas = new ArrayList<>();
    PullToRefreshListView listview;

    private HouseKeepOderAdapter adapter;

    /**
     * Page sent with the next request. A value of 1 makes the success handler replace the rows;
     * higher values make it append.
     */
    int pageNum = 1;
    private boolean isPrepared = false;
    //是否以及加载过了
    private boolean mHasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        initView(view);
        onCrash();
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new HouseKeepOderAdapter(getActivity());
        // isPrepared is set only after the list and adapter exist, so lazyLoad cannot send a
        // request before there is an adapter for the response to fill.
        listview.setAdapter(adapter);
        //设置标识
        isPrepared = true;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        //绑定EventBus
        EventBus.getDefault().register(CompleteHouseKeepFragment.this);
        // RefreshEvent messages reach this fragment only after the registration just above, so
        // events posted before initData runs are not received. The click handler subtracts the
        // header rows from position, e.g. position 1 with one header gives index 0.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                //跳转到保姆订单详情
                Intent intent = new Intent(getContext(), HouseKeepOrderDetailsActivity.class);
                intent.putExtra("order_id", data.order_id);
                // The tapped order's jifen value is stored in the shared Global.jifen field before
                // the detail screen starts, alongside the order_id extra.
                Global.jifen = data.jifen;
                startActivity(intent);
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the indicator's "last updated"
                // label. Paging is then reset to page one so the response replaces the rows.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("client/member/order/items", "house", "1", pageNum + "", false);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incrementing before the request asks for the next page and makes the success
                // handler append, e.g. with page 2 shown, the next pull-up asks for page 3.
                pageNum++;
                request("client/member/order/items", "house", "1", pageNum + "", false);
                new FinishRefresh().execute();
            }
        });
        // The first request is sent only if lazyLoad's visibility, prepared and not-yet-loaded
        // checks all pass.
        lazyLoad();
    }


    /**
     * 接收eventbus消息
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Either message reloads page one without the loading dialog, replacing the current rows.
        if (msg.equals("house_list_refresh") || msg.equals("house_detail_order_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "house", "1", pageNum + "", false);
        }
    }

    /**
     * 请求网络发送的方法
     */
    public void request(String url, String from, String type,
                        String page, boolean isFirst) {
        // Sends one form field, data, holding JSON such as {"from":"house","type":"1","page":"1"}.
        // The catch only logs, and the request is still sent.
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
        // Only the lazy first load passes isFirst true. Both callbacks dismiss the dialog.
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }

    /**
     * mHasLoadedOnce turns true only after a successful response, so a failed first load leaves it
     * false and the next call tries again.
     */
    @Override
    protected void lazyLoad() {
        //如果为真, 并且没有加载过, 并且已经初始化成功了
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            //请求数据
            request("client/member/order/items", "house", "1", pageNum + "", true);
        }
    }

    /**
     * 成功回调(公共)
     *
     * @param url 地址
     * @param apiResponse
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/items":
                // Dismissed before the error check, so the dialog closes for both server errors
                // and successes.
                ProgressHUD.dismiss();
                try {
                    // A value other than "0" shows the server message and changes neither the rows
                    // nor the loaded flag. A null field throws into the catch below.
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        //判断加载页数
                        if (pageNum == 1) {
                            // With pageNum 1, e.g. after a pull-down or an event reload, the rows
                            // are replaced.
                            adapter.setDatas(datas);
                            //刷新页面
                            adapter.notifyDataSetChanged();
                        } else {
                            // Later pages are added after the rows already shown.
                            adapter.appendDatas(datas);
                            //刷新页面
                            adapter.notifyDataSetChanged();
                        }
                        //赋值加载过数据了
                        mHasLoadedOnce = true;
                    } else {
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response shows a generic toast and saves the
                    // exception to the crash file.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * 失败回调(公共)
     *
     * @param url  地址
     * @param msg  错误信息
     * @param code 错误码
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Only codes 1003, 1001 and 1004 get a dialog. For other codes the loading dialog simply
        // closes.
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    /**
     * 销毁fragment
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber that initData registered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs an empty background step, then closes the pull indicator on the main thread. The
     * indicator closes regardless of when the network response arrives.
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
