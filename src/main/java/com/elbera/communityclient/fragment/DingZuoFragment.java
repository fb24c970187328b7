/*
 * Shows a paged list of dingzuo entries inside a pull-to-refresh scroll view, loaded by posting
 * the page number to "client/yuyue/dingzuo/items". Pull-down reloads page 1, and pull-up fetches
 * the next page. Each successful reply is appended to items, which is cleared first after a
 * pull-down, and the whole list is handed to the adapter. A page shorter than ten items switches
 * off pull-up until the next pull-down. Tapping a row opens its detail screen with the row's
 * dingzuo_id.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.DingZuoDetailActivity;
import com.elbera.communityclient.adapter.DingZuoAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DingZuoFragment extends BaseFragment {
    PullToRefreshScrollView scrollView;
    ListViewForScrollView mDingzuoLv;
    /**
     * Page sent in the next request; raised by pull-up and reset to 1 by pull-down.
     */
    int pageNum = 1;
    /**
     * Set by pull-down and consumed by the next reply with error "0", which clears items before
     * adding the new page.
     */
    boolean isRefresh = false;
    DingZuoAdapter dingZuoAdapter;
    /**
     * Size of the latest page, compared with 10 to decide whether pull-up stays enabled.
     */
    int itemCount;
    /**
     * Rows from all pages loaded so far, in order; the adapter is given this list after each page.
     */
    List<Data> items = new ArrayList<Data>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dingzuo, null);
        initView(view);
        onCrash();

        return view;
    }

    private void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        mDingzuoLv = (ListViewForScrollView) view.findViewById(R.id.dingzuo_lv);
        dingZuoAdapter = new DingZuoAdapter(getActivity());
        mDingzuoLv.setAdapter(dingZuoAdapter);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label =
                        DateUtils.formatDateTime(getActivity(), System
                                        .currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                isRefresh = true;
                // A short page earlier may have left only PULL_FROM_START, so pull-down re-enables
                // pulling from both ends.
                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                requestDingzuo("client/yuyue/dingzuo/items");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // isRefresh stays false here, so the reply's items are appended after the rows
                // already held.
                pageNum++;
                requestDingzuo("client/yuyue/dingzuo/items");
            }
        });

        mDingzuoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly, with no header offset, so it relies on the
                // adapter showing items in the same order.
                String dingzuo_id = items.get(position).dingzuo_id;
                Intent intent = new Intent();
                intent.setClass(getActivity(), DingZuoDetailActivity.class);
                intent.putExtra("from", "book");
                intent.putExtra("dingzuo_id", dingzuo_id);
                startActivity(intent);
            }
        });
        // The first load uses page 1 with isRefresh false; items is empty at this point, so
        // appending gives the first page.
        requestDingzuo("client/yuyue/dingzuo/items");
    }

    private void requestDingzuo(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Unlike the order fragments, page is sent as a JSON number, e.g. {"page":2}.
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/dingzuo/items":
                try {
                    if (apiResponse.error.equals("0")) {
                        // E.g. a reply with 7 items gives itemCount 7: they are appended, and
                        // since 7 is less than 10, pull-up is turned off.
                        itemCount = apiResponse.data.items.size();
                        if (isRefresh) {
                            items.clear();
                            isRefresh = false;
                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }

                        // a short page means there is nothing more to load
                        if (itemCount < 10) {
                            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        dingZuoAdapter.setItems(items);
                        dingZuoAdapter.notifyDataSetChanged();
                    }
                    // Completes the refresh indicator after a "0" reply and after an error reply.
                    scrollView.onRefreshComplete();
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
        // Ends the refresh indicator for any failure; pageNum already raised by a pull-up is not
        // lowered again.
        scrollView.onRefreshComplete();
    }
}
