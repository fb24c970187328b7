/*
 * Lists the user's group-buy orders of type 1, with page-by-page loading, pull-to-refresh and a
 * tap-through to GroupOrderDetailsActivity. initView builds the list and marks the fragment
 * prepared. initData sets the refresh listener and calls lazyLoad, which sends the first request
 * only when the fragment is visible, prepared and not yet loaded. Every request posts to
 * client/member/order/items, and onSuccesOperation uses the shared pageNum to decide whether to
 * replace or append the adapter rows. RefreshEvent messages (registered in onCreate, unregistered
 * in onDestroy) reset to page one and reload.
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
import com.elbera.communityclient.activity.GroupOrderDetailsActivity;
import com.elbera.communityclient.adapter.GroupOderAdapter;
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

/**
 * 已完成的团购订单
 */
public class CompleteGroupFragment extends CustomerBaseFragment {

    PullToRefreshListView listview;
    private List<Data> datas = new ArrayList<Data>();
    private GroupOderAdapter adapter;

    /**
     * Page sent with the next request. The success handler also reads it: a value of 1 replaces
     * the rows and any higher value appends them, so it must be set before each request goes out.
     */
    int pageNum = 1;
    private boolean isPrepared = false;
    //是否以及加载过了
    private boolean mHasLoadedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here, paired with the unregister in onDestroy, keeps the subscriber active
        // across view rebuilds until the fragment itself is destroyed.
        super.onCreate(savedInstanceState);
        //绑定EventBus
        EventBus.getDefault().register(CompleteGroupFragment.this);
    }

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
        //设置listview的空布局
        ImageView emptyview = (ImageView) view.findViewById(R.id.iv_empty);
        listview.setEmptyView(emptyview);
        //绑定适配器
        adapter = new GroupOderAdapter(getContext());
        listview.setAdapter(adapter);
        //设置条目点击
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapped ListView counts its header rows in position, so the header count is
                // subtracted to get the adapter index, e.g. position 1 with one header gives index
                // 0.
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                //跳转到团购商城的订单详情
                Intent intent = new Intent(getContext(), GroupOrderDetailsActivity.class);
                intent.putExtra("order_id", data.order_id);
                startActivity(intent);
            }
        });
        //设置标识
        isPrepared = true;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds the "last updated" label from the current date and time, in abbreviated
                // form, and shows it under the pull indicator.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page one makes the success handler replace the rows instead of
                // appending to them.
                pageNum = 1;
                //请求数据
                request("client/member/order/items", "tuan", "1", pageNum + "", false);
                //关闭刷新
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incrementing before the request both asks for the next page and makes the
                // success handler append, e.g. with page 2 shown, a pull-up asks for page 3.
                pageNum++;
                //加载更多
                request("client/member/order/items", "tuan", "1", pageNum + "", false);
                //关闭加载更多
                new FinishRefresh().execute();
            }
        });
        //开启懒加载获取数据
        lazyLoad();
    }


    /**
     * 网络请求数据
     */
    public void request(String url, String from, String type, String
            page, boolean isFirst) {

        // Sends one form field, data, holding JSON such as {"from":"tuan","type":"1","page":"2"}.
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
        // The loading dialog is shown only for the first lazy load and for event reloads; pull
        // gestures rely on the list's own indicator. Both network callbacks dismiss it.
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    protected void lazyLoad() {
        //如果为真,并且没有加载过数据,并且已经完成控件初始化,那么就进行网络请求
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            // mHasLoadedOnce is set only after a response with error "0", so a failed first load
            // is tried again the next time lazyLoad runs while the conditions hold.
            request("client/member/order/items", "tuan", "1", pageNum + "", true);
        }
    }

    /**
     * Runs an empty background step and then closes the pull indicator on the main thread. It does
     * not wait for the network response, so the indicator closes regardless of when the rows
     * arrive.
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

    /**
     * 接收eventbus消息
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Only these two messages trigger a reload. It starts from page one and shows the loading
        // dialog.
        if (msg.equals("order_pay_refresh") || msg.equals("market_detail_order_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "tuan", "1", pageNum + "", true);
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
            case "client/member/order/items"://获取已完成的团购订单
                // Dismissed before the error check, so the dialog closes for both server errors
                // and successes.
                ProgressHUD.dismiss();
                try {
                    // Any error value other than "0" shows the server message and leaves pageNum
                    // and mHasLoadedOnce as they were. A null field here throws and is handled by
                    // the catch below.
                    if (apiResponse.error.equals("0")) {
                        //得到订单数据
                        datas = apiResponse.data.items;
                        //判断加载页数
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            //刷新适配器
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            //刷新适配器
                            adapter.notifyDataSetChanged();
                        }
                        //赋值加载过数据了
                        mHasLoadedOnce = true;
                    } else {
                        //弹出提示框
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response shows a generic toast and writes
                    // the exception to the crash file, so the fragment does not crash.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * 失败回调(公共)
     *
     * @param url 地址
     * @param msg 错误信息
     * @param code 错误码
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Only codes 1003, 1001 and 1004 get a dialog. For any other code the loading dialog
        // simply closes.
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
        // Matches the register in onCreate, so no events reach the fragment after it is destroyed.
        EventBus.getDefault().unregister(CompleteGroupFragment.this);
    }
}
