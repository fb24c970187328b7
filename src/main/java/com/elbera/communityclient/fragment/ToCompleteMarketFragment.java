/*
 * Lists the user's orders of kind "waimai" in a pull-to-refresh list, page by page from
 * client/member/order/items, with a tapped row opening that order's details. initData attaches the
 * listeners, sets isPrepared and calls lazyLoad, which sends the first request once the fragment
 * is visible. request posts the form field, and the reply comes back through onSuccesOperation or
 * onFailureOperation. The shared pageNum decides whether a page replaces or extends the adapter's
 * rows. RefreshEvents received between onCreate and onDestroy reload from page 1.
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
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.adapter.MarketOderAdapter;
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

public class ToCompleteMarketFragment extends CustomerBaseFragment {
    /**
     * initView assigns it, and initData and FinishRefresh use it, so onCreateView must run first.
     */
    PullToRefreshListView listview;
    private MarketOderAdapter adapter;
    /**
     * Points to the items of the last successful page, which go to the adapter.
     */
    private List<Data> datas = new ArrayList<>();
    /**
     * The page of the latest request, starting at 1 and read when a reply arrives. Neither a
     * failed nor a rejected request steps it back, so after a failed pull-up the next pull-up asks
     * for the page after it.
     */
    int pageNum = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onEventMainThread to receive RefreshEvents, and paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates its own layout, but it must still contain list_view and iv_empty for initView.
        View view = inflater.inflate(R.layout.fragment_market_to_order, null);
        initView(view);
        onCrash();

        return view;
    }

    private void initView(View view) {
        listview = (PullToRefreshListView) view.findViewById(R.id.list_view);

        ImageView emptyView = (ImageView) view.findViewById(R.id.iv_empty);
        listview.setEmptyView(emptyView);
        adapter = new MarketOderAdapter(getActivity());
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the list's header rows, so they are taken off before indexing
                // the adapter's data.
                Data data = adapter.getDatas().get(position - ((ListView) parent).getHeaderViewsCount());
                Intent i = new Intent(getContext(), MarketOrderDetails.class);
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
                // Sent without the HUD; the pull indicator stands in for it.
                request("client/member/order/items","waimai","0",pageNum+"",false);
                // Closes the pull indicator right away instead of when the reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Nothing in this fragment decrements it, so the page number grows with each
                // pull-up until a pull-down resets it to 1.
                pageNum++;
                request("client/member/order/items","waimai","0",pageNum+"",false);
                new FinishRefresh().execute();
            }
        });
        // Lets lazyLoad proceed once isVisible is also true.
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
        // One form field holding from "waimai", type "0" and the page as a string.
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
        // Sends only when visible, prepared and not yet loaded successfully, so a failed first
        // load is retried on a later call.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/items", "waimai", "0", pageNum + "", true);
    }

    /**
     * With no thread mode set, EventBus delivers on the posting thread.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("market_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            pageNum = 1;
            // Reloads page 1 without the loading HUD.
            request("client/member/order/items","waimai","0",pageNum+"",false);

        }
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url,apiResponse);
        // Only the order list URL is handled.
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // At page 1 the rows are replaced, otherwise appended; pageNum 2 after one
                        // pull-up adds page 2's items.
                        if (pageNum == 1){
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // Only a successful reply sets this, which stops lazyLoad from requesting
                        // again.
                        mHasLoadedOnce = true;
                    } else {
                        Utils.tipDialog(getActivity(),apiResponse.message);
                    }
                }catch (Exception e){
                    // Any exception while the reply is applied is caught, shown as a toast and
                    // saved by saveCrashInfo2File.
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
        // Codes 1003, 1001 and 1004 each show a dialog; other codes show nothing.
        if (code == 1003) {
            Utils.tipDialog(getActivity(),"网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(),"服务器繁忙");
        }
    }




    /**
     * Its background step is empty, so onPostExecute calls onRefreshComplete on the UI thread soon
     * after execute.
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
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }


}
