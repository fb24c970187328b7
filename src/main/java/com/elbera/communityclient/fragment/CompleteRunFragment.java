/*
 * Lists orders fetched from "client/member/order/items" with from "paotui" and type "1", page by
 * page, under a pull-to-refresh list with an image shown when it is empty. initView prepares the
 * list, its empty view and the adapter. initData registers for EventBus, sets up taps and both
 * refresh gestures, and triggers the first load through lazyLoad. All fetches pass through
 * request. The replies are handled by onSuccesOperation and onFailureOperation, where pageNum,
 * shared with the gestures and the event handler, chooses between replacing and appending rows.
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

public class CompleteRunFragment extends CustomerBaseFragment {
    /**
     * Only the latest page's items; the adapter holds the accumulated rows.
     */
    private List<Data> datas = new ArrayList<Data>();
    /**
     * 1 tells onSuccesOperation to replace the adapter's rows; 2 or more tells it to append.
     */
    int pageNum = 1;
    PullToRefreshListView listview;
    private RunOderAdapter adapter;
    /**
     * Shown by the list in place of rows whenever the adapter is empty.
     */
    private ImageView mEmptyView;

    /**
     * Guards lazyLoad until initView has built the list and adapter.
     */
    private boolean isPrepared = false;
    /**
     * Set only by a reply with error "0", so lazyLoad retries after a failed or rejected first
     * load.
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
        mEmptyView = (ImageView) view.findViewById(R.id.iv_empty);
        listview.setEmptyView(mEmptyView);
        adapter = new RunOderAdapter(getActivity());
        listview.setAdapter(adapter);
        isPrepared = true;
    }


    @Override
    public void initData() {
        // Must be registered before any RefreshEvent can reach onEventMainThread; onDestroy undoes
        // this.
        EventBus.getDefault().register(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), RunOrderDetailsActivity.class);
                // The adapter index excludes the list's header views, so their count is subtracted
                // from position: with one header, position 3 reads item 2.
                Data data = adapter.getDatas().get(position - listview.getRefreshableView().getHeaderViewsCount());
                i.putExtra("order_id", data.order_id);
                // The tapped order's jifen is stored in the shared Global before the details
                // screen starts.
                Global.jifen = data.jifen;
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
                // Resets to page 1 so the reply replaces the current rows.
                pageNum = 1;
                request("client/member/order/items", "paotui", "1", pageNum + "", false);
                // onRefreshComplete follows an empty background step, so the indicator closes as
                // soon as the request is posted, before the reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page; the reply is appended, and a failed request does not
                // lower pageNum again.
                pageNum++;
                request("client/member/order/items", "paotui", "1", pageNum + "", false);
                new FinishRefresh().execute();
            }
        });
        lazyLoad();
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Only these two message strings reload the list from page 1; other events are ignored.
        if (msg.equals("run_order_refresh") || msg.equals("run_detail_order_refresh")) {
            pageNum = 1;
            request("client/member/order/items", "paotui", "1", pageNum + "", false);
        }

    }


    /**
     * An AsyncTask with no background work, used just to call onRefreshComplete from onPostExecute
     * on the main thread.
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
     * Builds the form field "data" as JSON, e.g. {"from":"paotui","type":"1","page":"3"}, with
     * page sent as a string. The loading message appears only when isFirst is true; both reply
     * handlers dismiss it.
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
        // Nothing is requested until the fragment is visible and prepared, and nothing more once a
        // page has loaded successfully.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/items", "paotui", "1", pageNum + "", true);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/items":
                ProgressHUD.dismiss();
                try {
                    // Non-"0" replies show the server message and change neither the rows nor
                    // mHasLoadedOnce.
                    if (apiResponse.error.equals("0")) {
                        datas = apiResponse.data.items;
                        // pageNum as it is when the reply arrives picks replace or append; e.g.
                        // after one pull-up it is 2, so the items are appended.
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
        // Codes other than 1003, 1001 and 1004 get no dialog, only the dismissal above.
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001 || code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
