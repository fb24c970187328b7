/*
 * Shows a paged list of collected entries, loaded from "client/member/collect/items" with type 1,
 * where each row can be swiped to cancel it or tapped to open ShopDetailsActivity. initView finds
 * the views, installs the swipe menu, adapter and all listeners, then sends the first request with
 * a loading HUD. Replies come back through onSuccesOperation, which is routed by URL, and
 * onFailureOperation. They share pageNum, which decides replace versus append, and deletePosition,
 * which names the row a successful cancel removes. A failed list request moves pageNum back one
 * page so the same page can be requested again.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ShopDetailsActivity;
import com.elbera.communityclient.adapter.CollectionShopAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.SwipeListviewForScollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionShopFragment extends BaseFragment {

    /**
     * Latest page received; each successful list reply reassigns it, while the adapter keeps every
     * row shown.
     */
    private List<Data> items = new ArrayList<Data>();
    /**
     * Page of the latest list request. When a reply arrives, 1 means replace the rows and higher
     * means append; failures move it back down by one.
     */
    int pageNum = 1;
    private CollectionShopAdapter adapter;
    private SwipeListviewForScollView mListView;
    private PullToRefreshScrollView mScrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the other collection list, with listView, iv_empty and
        // scroll_view.
        View view = inflater.inflate(R.layout.fragment_collection, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (SwipeListviewForScollView) view.findViewById(R.id.listView);
        ImageView emptyView = (ImageView) view.findViewById(R.id.iv_empty);
        // The list shows this image by itself whenever the adapter has no rows.
        mListView.setEmptyView(emptyView);
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        // Each row's swipe menu has a single delete item, so the menu listener always receives
        // index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.mipmap.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        // The adapter owns the displayed rows; the click and menu handlers look rows up in
        // adapter.getDatas() by position.
        adapter = new CollectionShopAdapter(getContext());
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data data = adapter.getDatas().get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShopDetailsActivity.class);
                // shop_id is passed as it is, and the same value is later sent as can_id when
                // cancelling.
                intent.putExtra("shop_id", data.shop_id);
                intent.putExtra("title", data.title);
                startActivity(intent);
            }
        });
        // Records the row index before sending the cancel with type "1" and the row's shop_id, so
        // the reply handler knows which row to remove. Returning false lets the swipe list close
        // the open menu.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Data data = adapter.getDatas().get(position);
                deletePosition = position;
                requestCancle("client/member/collect/cancel", "1", data.shop_id);
                return false;
            }
        });

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Builds an abbreviated date-and-time label for now and shows it as the header's
                // last-updated text.
                String label = DateUtils.formatDateTime(
                        getContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting to 1 makes the reply replace the list; passing false skips the loading
                // HUD because the refresh header already shows progress.
                pageNum = 1;
                request("client/member/collect/items", 1, pageNum, false);
                // FinishRefresh does no background work, so the refresh indicator ends as soon as
                // its callback runs, without waiting for the reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // From page 1 a pull-up requests page 2, and that reply is appended. If it fails,
                // onFailureOperation moves pageNum back to 1.
                pageNum++;
                request("client/member/collect/items", 1, pageNum, false);
                new FinishRefresh().execute();
            }
        });
        // The initial load passes true, so it is the only list request that shows the loading HUD.
        request("client/member/collect/items", 1, pageNum, true);
    }

    /**
     * Shows a HUD that cannot be cancelled; both the reply handler and onFailureOperation dismiss
     * it. The body is one form field "data", e.g. {"type":"1","can_id":"7"}. If put throws, the
     * trace is printed and the partial JSON is still sent.
     */
    public void requestCancle(String url, String type, String can_id) {
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("can_id", can_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * Sends data={"page":p,"type":t} as a form field, e.g. {"page":3,"type":1}; isFirst controls
     * only whether the loading HUD appears.
     */
    public void request(String url, int type, int page, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Replies are matched by exact URL string, so these cases must use the same strings sent
        // by request and requestCancle.
        switch (url) {
            case "client/member/collect/items":
                // Dismissed for every list reply, which also closes the HUD opened by the first
                // load.
                ProgressHUD.dismiss();
                try {
                    // An error value of "0" means success; any other value shows the server
                    // message and leaves the rows unchanged.
                    if (apiResponse.error.equals("0")) {
                        items = apiResponse.data.items;
                        if (pageNum == 1) {
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(items);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply shows a toast and writes crash info
                    // to a file; the rows stay as they were.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/cancel":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "取消成功", Toast.LENGTH_SHORT).show();
                        // Removes the row at the index recorded when the swipe menu was tapped.
                        adapter.getDatas().remove(deletePosition);
                        adapter.notifyDataSetChanged();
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
        ProgressHUD.dismiss();
        if ("client/member/collect/items".equals(url) && pageNum > 1) {
            pageNum--;
        }
        Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
    }

    /**
     * An AsyncTask with an empty background step; onPostExecute runs on the UI thread and ends the
     * pull-to-refresh state.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mScrollView.onRefreshComplete();
        }
    }

    /**
     * Row index set by the swipe menu listener and read when the cancel reply arrives.
     */
    int deletePosition;

    /**
     * Converts dp to pixels using the display density; at density 3.0, 90 dp gives 270 px, and the
     * int cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
