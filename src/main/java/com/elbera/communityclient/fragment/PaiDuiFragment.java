/*
 * Shows a paged list of queue orders with pull-to-refresh: pulling down reloads page 1, pulling up
 * asks for the next page, and both go through requestPaidui, which posts the page number as JSON.
 * Responses arrive in onSuccesOperation, keyed by the request path. It clears the list on a
 * refresh, appends the new page, updates the tip count and turns off pull-up when a page comes
 * back short. The fields pageNum, isRefresh and items are shared between the listeners and the
 * response handler, and tapping a row opens the detail screen for that row's entry.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.PaiHaoDetailActivity;
import com.elbera.communityclient.adapter.PaiduiAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaiDuiFragment extends BaseFragment {

    PullToRefreshScrollView scrollView;
    TextView mTipTv;
    ListViewForScrollView mPaiduiLv;
    PaiduiAdapter paiduiAdapter;
    /**
     * Page to request next. A pull-down resets it to 1, and a pull-up increments it before the
     * request is sent.
     */
    int pageNum = 1;
    /**
     * Set by pull-down so that the next successful response replaces the list instead of appending
     * to it. It is cleared only once that happens, so after a failed refresh it stays set for the
     * following success.
     */
    boolean isRefresh = false;
    int itemCount;
    /**
     * All rows loaded so far, in display order. Item clicks index into this list by position.
     */
    List<Data> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paidui,null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        mTipTv = (TextView) view.findViewById(R.id.tip_tv);
        mPaiduiLv = (ListViewForScrollView) view.findViewById(R.id.paidui_lv);
        paiduiAdapter = new PaiduiAdapter(getActivity());
        mPaiduiLv.setAdapter(paiduiAdapter);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                isRefresh = true;
                // A short page may have switched pull-up off, so a refresh turns both directions
                // back on.
                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                requestPaidui("client/yuyue/paidui/items");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNum++;
                requestPaidui("client/yuyue/paidui/items");
            }
        });

        mPaiduiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes into items, which holds the rows in the order they were
                // handed to the adapter.
                String paidui_id = items.get(position).paidui_id;
                Intent intent = new Intent();
                intent.setClass(getActivity(), PaiHaoDetailActivity.class);
                intent.putExtra("paidui_id",paidui_id);
                intent.putExtra("from","book");
                startActivity(intent);
            }
        });

        // The first load uses the initial pageNum of 1 with isRefresh false, so the page is simply
        // appended to the empty list.
        requestPaidui("client/yuyue/paidui/items");
    }

    private void requestPaidui(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("page",pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For page 2 the form part sent is data={"page":2}.
        String data = obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/paidui/items":
                try {
                    if (apiResponse.error.equals("0")) {
                        // itemCount holds only this page's size, not the running total shown from
                        // total_count.
                        itemCount = apiResponse.data.items.size();
                        mTipTv.setText("仅显示最近两天的排队订单 (" + apiResponse.data.total_count + ")");
                        if (isRefresh) {
                            items.clear();
                            isRefresh = false;
                        }

                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        // a short page means there is nothing more to load
                        if (itemCount < 10) {
                            // For example, a response of 7 rows switches to pull-down only, and
                            // pull-up stays off until a pull-down restores BOTH.
                            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        paiduiAdapter.setItems(items);
                        paiduiAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                } finally {
                    // This sits in finally so the refresh indicator stops even when handling the
                    // response throws.
                    scrollView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Stops the indicator on a failed request. pageNum keeps whatever value the listener set
        // before sending.
        scrollView.onRefreshComplete();
    }
}
