/*
 * Shows a paged, pull-to-refresh list of orders by posting to "client/member/order/items" with
 * from "weixiu" and type "1". initView builds the list and adapter and marks the fragment
 * prepared. initData then registers for EventBus, wires item taps and refresh gestures, and calls
 * lazyLoad for the first page. Every fetch goes through request, and replies arrive in
 * onSuccesOperation or onFailureOperation. The shared pageNum decides whether a reply replaces or
 * extends the adapter's rows, and matching RefreshEvent messages reset it to page one and reload.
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

public class CompleteRepairFragment extends CustomerBaseFragment {

    /**
     * Holds only the items of the latest successful reply; the adapter keeps the full list that is
     * shown.
     */
    private List<Data> datas = new ArrayList<Data>();
    /**
     * Sent with each request and read again when the reply arrives: 1 means replace the rows, any
     * higher value means append them.
     */
    int pageNum = 1;
    PullToRefreshListView listview;
    private RepairOderAdapter adapter;

    /**
     * Set at the end of initView, so lazyLoad never posts before the list and adapter exist.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after a reply with error "0", so a failed first load lets a later lazyLoad
     * call try again.
     */
    private boolean mHasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new RepairOderAdapter(getActivity());
        listview.setAdapter(adapter);
        isPrepared = true;

    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDestroy; onEventMainThread receives RefreshEvent posts
        // only while registered.
        EventBus.getDefault().register(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header views in position, so the header
                // count is subtracted to index the adapter's data; with one header, a tap at
                // position 1 reads item 0.
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                Intent i = new Intent(getContext(), RepairOrderDetailsActivity.class);
                i.putExtra("order_id", data.order_id);
                startActivity(i);
            }
        });
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label =
                        DateUtils.formatDateTime(getActivity(), System
                                        .currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Starting again at page 1 makes the reply replace the rows instead of appending
                // to them.
                pageNum = 1;
                request("client/member/order/items", "weixiu", "1", pageNum + "", false);
                // The background step of FinishRefresh does nothing, so onRefreshComplete runs on
                // the main thread right after the post is sent, without waiting for the reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // From page 2 on, the reply is appended; pageNum stays raised even if this request
                // fails.
                pageNum++;
                request("client/member/order/items", "weixiu", "1", pageNum + "", false);
                new FinishRefresh().execute();
            }
        });

        lazyLoad();
    }

    /**
     * Exists only to call onRefreshComplete on the main thread after an empty background step.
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
     * Packs from, type and page into one JSON object sent as the single form field "data", e.g.
     * {"from":"weixiu","type":"1","page":"2"}, with page as a string. The blocking loading message
     * is shown only when isFirst is true, and any reply for this URL dismisses it.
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
        // Returns early while the inherited isVisible flag is false, after a page has already
        // loaded successfully, or before initView has run.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/items", "weixiu", "1", pageNum + "", true);
    }


    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Only these two messages cause a reload; any other RefreshEvent is ignored.
        if (msg.equals("repair_order_refresh") || msg.equals("repair_detail_order_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "weixiu", "1", pageNum + "", false);
        }

    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    // When error is not "0", the server's message is shown, and the list and
                    // mHasLoadedOnce stay unchanged.
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // pageNum is read when the reply arrives, so the page number current at
                        // that moment decides between replace and append.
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
        // Only codes 1003, 1001 and 1004 show a dialog; for any other code the loading message is
        // just dismissed.
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in initData, so the bus stops holding and calling this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
