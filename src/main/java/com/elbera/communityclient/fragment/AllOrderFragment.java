/*
 * Shows a paged, pull-to-refresh list of the member's orders across six service kinds, and opens
 * the matching detail screen when an order is tapped. Pages are requested from
 * "client/member/order/items_all". The shared pageNum field decides whether a successful response
 * replaces the list (page 1) or is appended to it. Page 1 is reloaded on resume when a token
 * exists, on pull-down, after a cancel or refund succeeds, and when certain RefreshEvents arrive
 * over EventBus. The same success callback also handles replies to the cancel, confirm and
 * group-order cancel urls, showing toasts and triggering reloads.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.DiscountOrderDetailsActivity;
import com.elbera.communityclient.activity.GroupOrderDetailsActivity;
import com.elbera.communityclient.activity.HouseKeepOrderDetailsActivity;
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.activity.RepairOrderDetailsActivity;
import com.elbera.communityclient.activity.RunOrderDetailsActivity;
import com.elbera.communityclient.adapter.AllOrderAdapter;
import com.elbera.communityclient.model.AllOrder;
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

public class AllOrderFragment extends BaseFragment {
    /**
     * The pull-to-refresh wrapper. Its inner ListView, reached through getRefreshableView, carries
     * header rows that shift click positions.
     */
    PullToRefreshListView listView;
    private AllOrderAdapter adapter;
    /**
     * Holds the raw orders from the latest successful page response, before filtering. The adapter
     * keeps the list that is actually shown.
     */
    private List<AllOrder> datas = new ArrayList<>();
    /**
     * Page of the latest list request. The success handler reads it to choose between replacing
     * (1) and appending, so every page-1 request resets it first.
     */
    int pageNum = 1;//默认从1开始
    private boolean isNoRequest = true;
   /**
    * Set to this fragment in initView, so it refers to the fragment whose view was created most
    * recently.
    */
   public static AllOrderFragment instance=null;
    private ImageView mEmptyIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so RefreshEvents reach the fragment for
        // its whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all_order, null);
        // initView assigns listView and adapter, which initData needs before it can attach
        // listeners.
        initView(view);
        onCrash();
        return view;
    }


    private void initView(View view) {
        instance=this;
        listView = (PullToRefreshListView) view.findViewById(R.id.all_listview);
        mEmptyIv = (ImageView) view.findViewById(R.id.iv_empty);
        // The empty image shows whenever the adapter holds no orders, including after a page-1
        // response whose orders are all filtered out.
        listView.setEmptyView(mEmptyIv);
        adapter = new AllOrderAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent i1 = new Intent();
                // The position counts the wrapped ListView's header rows, so subtracting them
                // gives the adapter index. For example, with one header, a tap at position 1 opens
                // adapter item 0.
                AllOrder allOrder = adapter.getDatas().get(i - listView.getRefreshableView().getHeaderViewsCount());
                String order_id = allOrder.order_id;
                // The tapped order's jifen is handed on through the shared Global field rather
                // than the intent. The paotui branch does the same with the order type in
                // Global.infos.
                Global.jifen = allOrder.jifen;
                i1.putExtra("order_id", order_id);
                // The from value picks the detail screen. List items pass through the filter in
                // onSuccesOperation, so each one holds one of these six values.
                if ("waimai".equals(allOrder.from)) {
                    i1.setClass(getContext(), MarketOrderDetails.class);
                } else if ("paotui".equals(allOrder.from)) {
                    i1.setClass(getContext(), RunOrderDetailsActivity.class);
                    Global.infos = allOrder.order.type;
                } else if ("tuan".equals(allOrder.from)) {
                    i1.setClass(getContext(), GroupOrderDetailsActivity.class);
                } else if ("house".equals(allOrder.from)) {
                    i1.setClass(getContext(), HouseKeepOrderDetailsActivity.class);
                } else if ("weixiu".equals(allOrder.from)) {
                    i1.setClass(getContext(), RepairOrderDetailsActivity.class);
                } else if ("maidan".equals(allOrder.from)) {
                    i1.setClass(getContext(), DiscountOrderDetailsActivity.class);
                }

                startActivity(i1);

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新。
                // 更新lastupdatetime
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Reset to 1 so the response replaces the list instead of being appended to it.
                pageNum = 1;

                request("client/member/order/items_all", pageNum + "", false);
                // Ends the pull animation after an empty background step, without waiting for the
                // request to answer.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a pull-down pageNum is 1, so the first pull-up asks for page 2
                // and its orders are appended.
                pageNum = pageNum + 1;
                request("client/member/order/items_all", pageNum + "", false);
                new FinishRefresh().execute();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no token, nothing is requested; otherwise each resume reloads page 1, so coming back
        // from an order shows each order once in its current state.
        if (!Utils.isEmpty(Global.token)) {
            pageNum = 1;
            request("client/member/order/items_all", pageNum + "", true);
        }
    }

    /**
     * Sends the page as a JSON string in the "data" form field; page "2" sends {"page":"2"}. The
     * url is matched against the switch in onSuccesOperation.
     */
    public void request(String url, String page, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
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
        // Branches on the url the request was posted to, so each request kind gets its own reply
        // handling.
        switch (url) {
            case "client/member/order/items_all":

                try {
                    // For the list request, any error code other than "0" leaves the shown list
                    // unchanged and gives no message.
                    if (apiResponse.error.equals("0")) {
                        isNoRequest = false;
                        datas = apiResponse.data.orders;

                        List<AllOrder> allOrders = new ArrayList<>();

                        for (int i = 0; i < datas.size(); i++) {
                                // Only the six known kinds are kept. A page can therefore show
                                // fewer orders than the server returned, or none at all.
                                if (datas.get(i).from.equals("waimai") || datas.get(i).from.equals("paotui") || datas.get(i).from.equals("tuan") || datas.get(i).from.equals("house") || datas.get(i).from.equals("weixiu") || datas.get(i).from.equals("maidan")) {
                                    AllOrder order = datas.get(i);
                                    allOrders.add(datas.get(i));
                                }
                            }


                        // Uses pageNum as it stands when the reply arrives: 1 replaces the whole
                        // list, and any higher page appends.
                        if (pageNum == 1) {
                            adapter.setDatas(allOrders);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(allOrders);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (Exception e) {
                    // Any exception, such as a field missing from the reply, ends in a generic
                    // toast and a crash-info file instead of a crash.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            case "client/order/cancel":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        // After a successful cancel, page 1 is reloaded so the order shows its new
                        // state.
                        pageNum = 1;
                        request("client/member/order/items_all", pageNum + "", true);
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "确认订单完成", Toast.LENGTH_SHORT).show();
                        // This fragment is itself subscribed, so the event reloads page 1 here
                        // through onEventMainThread, and it also reaches any other subscribers.
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            case "client/tuan/order/cancel":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "申请退款成功", Toast.LENGTH_SHORT).show();
                        // Because this fragment also receives this event, the refund path requests
                        // page 1 twice: once through the event and once directly below.
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        pageNum = 1;
                        request("client/member/order/items_all", pageNum + "", true);
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

        }
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("run_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            pageNum = 1;
            request("client/member/order/items_all", pageNum + "", true);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismisses the progress HUD on every failure, because the cancel and confirm replies
        // above also dismiss it.
        ProgressHUD.dismiss();
        Log.e("+++++++++++", "url===" + url
                + "msg====" + msg + ";code==" + code);

        // Code 1003 gets a network hint; every other failure code gets the generic server message.
        if (code == 1003) {
            Toast.makeText(getContext(), " 网络可能异常,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), " 服务器异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

      /**
       * doInBackground does nothing. onPostExecute then runs on the UI thread and closes the pull
       * animation one task round trip after the gesture.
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
