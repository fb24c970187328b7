/*
 * Sets up a review screen: a scroll view that refreshes only by pulling from its end, wrapping a
 * list fed nine blank Data placeholders through MarketEvaluationAdapter. initData, which needs the
 * views found in onCreateView, installs the pull-up handler, fills the adapter and calls
 * requestEva with page 1. Each later pull-up raises pageNum by one and passes it to requestEva.
 */
package com.elbera.communityclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.MarketEvaluationAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class WaimaiEvaluationFragment extends BaseFragment {
    RatingBar mFoodRb;
    RatingBar mServerRb;
    ListViewForScrollView mEvaluationLv;
    TextView mTipsTv;
    MarketEvaluationAdapter adapter;
    PullToRefreshScrollView scrollView;
    int j;
    TextView mPercentTv;
    String praise;
    int shop_id;
    int pageNum = 1;
    List<Data> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waimai_evaluation, null);
        initView(view);
        onCrash();
        return view;

    }

    private void initView(View view) {
        mFoodRb = (RatingBar) view.findViewById(R.id.evaluation_ratingbar_kw);
        mEvaluationLv = (ListViewForScrollView) view.findViewById(R.id.evaluation_lv);
        mTipsTv = (TextView) view.findViewById(R.id.evaluation_tips);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.evalution_scroll);
        // Keeps the nested list from taking focus, so the surrounding scroll view is not scrolled
        // to it when the list lays out.
        mEvaluationLv.setFocusable(false);
        // Only pull-up is enabled, so onPullDownToRefresh is never triggered and stays empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The counter advances on every pull-up whatever requestEva returns, and the
                // refresh indicator is completed once the request has been made.
                pageNum = pageNum + 1;
                requestEva(pageNum);
                refreshView.onRefreshComplete();
            }
        });
        // Created here instead of in initView, so mEvaluationLv has no adapter until initData
        // runs.
        adapter = new MarketEvaluationAdapter(getActivity());
        List<Data> datas = new ArrayList<>();
        // Nine blank Data objects give the list nine rows before any reviews are loaded.
        for (int i = 0; i < 9; i++) {
            datas.add(new Data());
        }
        adapter.setDatas(datas);
        mEvaluationLv.setAdapter(adapter);
        // pageNum starts at 1 here; only the pull-up handler raises it.
        requestEva(pageNum);
    }

    private void requestEva(int pageNum) {
    }
}
