/*
 * Lists the user's orders of kind "house" in a pull-to-refresh list, fetched page by page from
 * client/member/order/items. initData wires up the row click and the pull listeners, sets
 * isPrepared and calls lazyLoad, which sends the first request with a loading HUD. request posts
 * the form field, and the reply lands in onSuccesOperation or onFailureOperation. There pageNum
 * decides whether rows are replaced or appended, and problems are shown through Utils.tipDialog
 * rather than toasts. RefreshEvents received between onCreate and onDestroy reload from page 1.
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
import com.elbera.communityclient.activity.HouseKeepOrderDetailsActivity;
import com.elbera.communityclient.adapter.HouseKeepOderAdapter;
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

public class ToCompleteHouseKeepFragment extends CustomerBaseFragment {
    /**
     * initView assigns it, and initData and FinishRefresh dereference it, so the view must be
     * created before either of them runs.
     */
    PullToRefreshListView listview;
    private HouseKeepOderAdapter adapter;
    /**
     * Holds the items of the last successful page after each reply and is passed straight to the
     * adapter.
     */
    private List<Data> datas = new ArrayList<>();
    /**
     * The 1-based page of the last request. It is read when a reply arrives to choose between
     * replacing and appending, so a reply is judged by the page number current at that moment.
     */
    int pageNum = 1;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, and needed for onEventMainThread to receive any
        // event.
        EventBus.getDefault().register(this);
    }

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
        ImageView emptyview = (ImageView) view.findViewById(R.id.iv_empty);
        listview.setEmptyView(emptyview);
        adapter = new HouseKeepOderAdapter(getContext());
        listview.setAdapter(adapter);
    }


    @Override
    public void initData() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list view's header rows, so they are taken off before
                // it indexes the adapter's list.
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                Intent i = new Intent(getContext(), HouseKeepOrderDetailsActivity.class);
                i.putExtra("order_id",data.order_id);
                startActivity(i);
            }
        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
//                刷新效果显示
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

//                设置页码
                pageNum = 1;
                // Sent without the loading HUD; the pull indicator stands in for it.
                request("client/member/order/items","house","0",pageNum+"",false);
                // Ends the pull indicator straight after posting, before the reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Bumped before the call; a network failure steps it back, but an empty page
                // does not undo it.
                pageNum++;
                request("client/member/order/items","house","0",pageNum+"",false);
                new FinishRefresh().execute();
            }
        });
        // Together with isVisible, this lets lazyLoad send its first request.
        isPrepared = true;
        lazyLoad();
    }

    /**
     * 获取订单列表
     */
    public void request(String url,String from,String type,String page,boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("from", from);
            object.put("type",type);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // Sent as a single form field holding from "house", type "0" and the page as a string.
        params.addFormDataPart("data", data);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    @Override
    protected void lazyLoad() {
        // Skips the request unless the fragment is visible and prepared and has no successful load
        // yet, so a failed first load is retried on the next call.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/items", "house", "0", pageNum + "", true);

    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, whatever the method name
     * says.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("house_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            pageNum = 1;
            // Reloads page 1 without the HUD, so the list changes in place.
            request("client/member/order/items","house","0",pageNum+"",false);

        }
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url,apiResponse);

        // Only the order list URL has handling here.
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // At page 1 the rows are replaced, otherwise added; for example, a second
                        // pull-up brings pageNum to 3, and that page is appended.
                        if (pageNum == 1){
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // Set only on success, after which lazyLoad no longer requests.
                        mHasLoadedOnce = true;
                    } else {
                        // A rejected page leaves pageNum as it is, so the next pull-up asks for
                        // the following page.
                        Utils.tipDialog(getActivity(),apiResponse.message);
                    }
                }catch (Exception e){
                    // Catches any exception thrown while the reply is applied, shows a toast and
                    // writes the exception out with saveCrashInfo2File.
                    Toast.makeText(getActivity(),R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // A failed pull-up request is stepped back, so the next pull-up retries that page; pageNum
        // 3 becomes 2, and 1 stays 1.
        if ("client/member/order/items".equals(url) && pageNum > 1) {
            pageNum--;
        }
        // Only codes 1003, 1001 and 1004 produce a dialog; other codes fail silently.
        if (code == 1003) {
            Utils.tipDialog(getActivity(),"网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(),"服务器繁忙");
        }
    }



    /**
     * The empty background step makes onPostExecute call onRefreshComplete on the UI thread
     * shortly after execute, after the pull listener returns.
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
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);

    }
}
