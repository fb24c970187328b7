/*
 * Shows one category's articles as a paged list inside a pull-to-refresh layout, loaded from
 * "client/v2/article/index". Pulling down resets page to 1 and turns requests back on. Pulling up
 * raises page. Both gestures go through updateData, which posts only while isRefresh is set.
 * Responses come back to onSuccesOperation, which replaces or extends items; the adapter and the
 * click handler share that list. initData must run before the first response arrives, because the
 * success handler uses newsAdapter.
 */
package com.elbera.communityclient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.adapter.NewsAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ListenerScrollView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

	ListenerScrollView mScrollView;
	ListViewForScrollView mNewsLv;
	NewsAdapter newsAdapter;
	PtrClassicFrameLayout mReFreshPl;
	/**
	 * Holds every page loaded so far, in order, so a list position from the click handler indexes
	 * straight into it.
	 */
	List<Data> items = new ArrayList<>();
	/**
	 * The 1-based page number sent with each request; each load-more gesture raises it by one
	 * before updateData runs.
	 */
	int page = 1;
	/**
	 * Cleared when a response returns fewer than 10 items, which stops further requests until a
	 * pull-down sets it again.
	 */
	boolean isRefresh = true;
	String cate_id;

	public NewsFragment() {

	}

	/**
	 * The category id is kept in the arguments too, so a fragment the system re-creates with the
	 * no-argument constructor gets it back.
	 */
	@SuppressLint("ValidFragment")
	public NewsFragment(String cate_id) {
		this.cate_id = cate_id;
		Bundle args = new Bundle();
		args.putString("cate_id", cate_id);
		setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		// Needs arguments set by the one-argument constructor; with none, getArguments() returns
		// null here.
		cate_id = getArguments().getString("cate_id");
		initView(view);
		onCrash();
		return view;
	}

	private void initView(View view) {
		mScrollView = (ListenerScrollView) view.findViewById(R.id.scrollView);
		mNewsLv = (ListViewForScrollView) view.findViewById(R.id.news_lv);
		mReFreshPl = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_top);
		onRefresh();
		onScrollChange();
	}

	private void onRefresh() {
		MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the header.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, 15, 0, 10);
		mReFreshPl.setHeaderView(header);
		mReFreshPl.addPtrUIHandler(header);
		mReFreshPl.setDurationToClose(500);
		// Pinning keeps the list still while the header slides in; onScrollChange turns this on
		// and off as the view scrolls.
		mReFreshPl.setPinContent(true);
		mReFreshPl.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				page++;
				updateData();

			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Going back to page 1 and setting isRefresh lets a list that ended on a short
				// page load again.
				page = 1;
				isRefresh = true;
				updateData();
			}
		});
	}

	private void onScrollChange() {
		mScrollView.setOnChangeListener(new ListenerScrollView.onScrollChanged() {

			@Override
			public void onChanged(int left, int top, int oldLeft, int oldTop) {
				// Keep the content pinned only while the scroll view is at its top
				if (top == 0) {
					mReFreshPl.setPinContent(true);
				} else {
					mReFreshPl.setPinContent(false);
				}
			}
		});
	}

	/**
	 * A new request is sent only while isRefresh is set, so load-more after a short page sends
	 * nothing. The spinner is closed at once, before any response arrives.
	 */
	private void updateData() {
		if (isRefresh) {
			requestNews("client/v2/article/index");
		}
		mReFreshPl.refreshComplete();
	}

	@Override
	public void initData() {
		newsAdapter = new NewsAdapter(getActivity());
		mNewsLv.setAdapter(newsAdapter);
		mNewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A "#" from getInfo means the item opens nothing. Other links open either a
				// native screen through Utils.GoIntent or WebActivity, which gets the raw link and
				// title.
				String newsInfos = Utils.getInfo(items.get(position).link);
				if (!newsInfos.equals("#")) {
					if (Utils.isNative(newsInfos)) {
						String tag = Utils.getTips(newsInfos);
						Utils.GoIntent(getActivity(), newsInfos, tag);
					} else {
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("url", items.get(position).link);
						intent.putExtra("title", items.get(position).title);
						startActivity(intent);
					}
				}
			}
		});
		requestNews("client/v2/article/index");
	}

	private void requestNews(String url) {
		// The body is a single form field "data" holding JSON such as {"cat_id":"5","page":2}.
		// This fragment is passed as the callback for the result.
		RequestParams params = new RequestParams(this);

		JSONObject obj = new JSONObject();
		try {
			obj.put("cat_id", cate_id);
			obj.put("page", page);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String data = obj.toString();
		params.addFormDataPart("data", data);

		HttpUtil.post(url, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		// Switching on the url lets this one callback serve any request the fragment sends.
		switch (url) {
		case "client/v2/article/index":
			try {
				// Items are used only when error is "0"; any other value leaves the list
				// unchanged.
				if (apiResponse.error.equals("0")) {
					// Page 1 replaces the held items and later pages are appended; the click
					// handler reads positions from this same list.
					if (page == 1) {
						items.clear();
					}
					items.addAll(apiResponse.data.items);
					// For example, a page of 7 items clears isRefresh, so the next load-more sends
					// nothing. A full page of 10 keeps it set.
					if (apiResponse.data.items.size() < 10) {
						isRefresh = false;
					}
					newsAdapter.setToutiao(items);
					newsAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getActivity(), R.string.程序出现了异常, 0).show();
				Utils.saveCrashInfo2File(e);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
	}
}
