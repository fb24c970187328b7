/*
 * Lists the user's orders of kind "tuan" in a pull-to-refresh list, loaded one page at a time from
 * client/member/order/items. initData attaches the click and pull listeners, marks the fragment
 * prepared and calls lazyLoad, which sends the first request. request posts the JSON form field,
 * and the reply comes back through onSuccesOperation or onFailureOperation. The shared pageNum
 * decides whether a page replaces or extends the adapter's rows. RefreshEvents received between
 * onCreate and onDestroy reload from page 1, and tapping a row opens the detail screen for that
 * order_id.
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
 * 待完成订单  拼团
 */
public class ToCompleteGroupFragment extends CustomerBaseFragment {
    /**
     * Assigned in initView, which onCreateView calls, so onCreateView must run before initData,
     * which dereferences it.
     */
    PullToRefreshListView listview;
    private GroupOderAdapter adapter;
    /**
     * Replaced by each successful page's items list, which is then handed to the adapter.
     */
    private List<Data> datas = new ArrayList<>();
    /**
     * Page number of the most recent request, starting at 1. The pull handlers, the event handler
     * and the reply handlers all share it, and a reply is applied as a replacement or an append
     * depending on its value when the reply arrives.
     */
    int pageNum = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister in onDestroy, or onEventMainThread receives no
        // RefreshEvent.
        EventBus.getDefault().register(this);
    }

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
        adapter = new GroupOderAdapter(getContext());
        listview.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list view's header rows, so they are taken off before
                // it is used as an index into the adapter's list.
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                Intent i = new Intent(getContext(), GroupOrderDetailsActivity.class);
                i.putExtra("order_id", data.order_id);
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
                // Passes isFirst as false, so no loading HUD appears; the pull indicator shows
                // progress instead.
                request("client/member/order/items","tuan","0",pageNum+"",false);
                // Closes the pull indicator right after the request is posted, without waiting for
                // its reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The page number goes up before the request is sent and is wound back only
                    // when the request fails, so an empty reply still moves the next pull-up on.
                    pageNum++;
                    request("client/member/order/items","tuan","0",pageNum+"",false);
                new FinishRefresh().execute();
            }
        });
        // Set only after the listeners are attached, so that lazyLoad can send its request once
        // the fragment is also visible.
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
        // The whole object goes as one form field, for example data holding from "tuan", type "0"
        // and page "2"; all values are strings.
        params.addFormDataPart("data", data);
        // The HUD shown here is dismissed by both onSuccesOperation and onFailureOperation.
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(url, params, this);
    }
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    @Override
    protected void lazyLoad() {
        // Requests only when visible, prepared and not yet loaded successfully. A failed first
        // load is retried on the next call, while a later one does nothing.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/items", "tuan", "0", pageNum + "", true);

    }
    /**
     * With no thread mode in the annotation, EventBus delivers this on the thread that posts the
     * event; the method name does not choose a thread.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("order_pay_refresh") || msg.equals("market_detail_order_refresh")) {
            pageNum = 1;
            // Unlike a pull, this reload shows the loading HUD.
            request("client/member/order/items","tuan","0",pageNum+"",true);
        }
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url,apiResponse);
        // Only the order list URL is handled here; replies for any other URL go only to the
        // superclass.
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // A reply for page 1 replaces the rows, and any later page is added to the
                        // end. For example, after two pull-ups pageNum is 3, so page 3's items are
                        // appended.
                        if (pageNum == 1){
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // Set only on a successful reply, which stops lazyLoad from requesting
                        // again.
                        mHasLoadedOnce = true;
                    } else {
                        // Steps back a pull-up page the server rejected, so the next pull-up asks
                        // for the same page again; pageNum 3 becomes 2, and page 1 is left alone.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any exception thrown while the reply is applied, such as a missing data
                    // object, ends here: the user sees a toast and the exception is written out by
                    // saveCrashInfo2File.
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
        // Undoes the pull-up's increment for this URL only, never going below 1.
        if ("client/member/order/items".equals(url) && pageNum > 1) {
            pageNum--;
        }
        // Code 1003 gets a network message, 1001 and 1004 get a server-busy message, and any other
        // code shows nothing.
        if (code == 1003) {
           Toast.makeText(getContext(),"网络可能异常,请检查网络",Toast.LENGTH_SHORT).show();
        } else if (code == 1001 || code == 1004) {
            Toast.makeText(getContext()," 服务器繁忙",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Its background step is empty, so onPostExecute runs on the UI thread soon after execute,
     * once the pull listener has returned.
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
