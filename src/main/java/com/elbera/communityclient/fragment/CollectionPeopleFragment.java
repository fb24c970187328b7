/*
 * Shows a paged list of collected entries, loaded from "client/member/collect/items" with type 2,
 * where each row can be swiped to cancel it. initView finds the views and sets up the swipe menu
 * and adapter. initData then adds the click, swipe-menu and pull-to-refresh listeners and sends
 * the first page request, so it needs initView to have run first. Every request is posted through
 * HttpUtil with this fragment as callback, and onSuccesOperation routes each reply by URL: list
 * replies replace or extend the adapter depending on pageNum, and cancel replies remove the row
 * stored in deletePosition.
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
import com.elbera.communityclient.activity.RepairMasterDetailActivity;
import com.elbera.communityclient.adapter.CollectionPeopleAdapter;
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

public class CollectionPeopleFragment extends BaseFragment {
    /**
     * Holds only the latest page received; each successful list reply reassigns it, while the
     * adapter keeps the rows already shown.
     */
    private List<Data> items = new ArrayList<Data>();
    /**
     * Page of the most recent list request. When a reply arrives, 1 makes the adapter replace its
     * rows and any higher value makes it append.
     */
    private int pageNum = 1;

    private CollectionPeopleAdapter adapter;
    private SwipeListviewForScollView mListView;
    private PullToRefreshScrollView mScrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        // The list shows this image by itself whenever the adapter has no rows.
        mListView = (SwipeListviewForScollView) view.findViewById(R.id.listView);
        ImageView emptyView = (ImageView) view.findViewById(R.id.iv_empty);
        mListView.setEmptyView(emptyView);
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        // Each row's swipe menu gets a single delete item, so the menu listener in initData always
        // receives index 0.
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
        // adapter.getDatas() by list position.
        adapter = new CollectionPeopleAdapter(getContext());
        mListView.setAdapter(adapter);
    }

    /**
     * Uses mListView, mScrollView and adapter, so it must run after initView has assigned them.
     */
    public void initData() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data data = adapter.getDatas().get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairMasterDetailActivity.class);
                // Appending "" turns staff_id into a String extra, so a staff_id of 42 is passed
                // as "42".
                intent.putExtra("staff_id", data.staff_id + "");
                intent.putExtra("name", data.name);
                intent.putExtra("from", data.from);
                startActivity(intent);
            }
        });
        // A swipe-delete sends the cancel request with type "2" and the row's staff_id as can_id.
        // It also records the row index, which the cancel reply reads to remove the row. Returning
        // false lets the swipe list close the open menu.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Data data = adapter.getDatas().get(position);
                requestCancle("client/member/collect/cancle", "2", data.staff_id + "");
                deletePosition = position;
                return false;
            }
        });

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Builds an abbreviated date-and-time label for the current moment and shows it as
                // the header's last-updated text.
                String label = DateUtils.formatDateTime(
                        getContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting to 1 makes the reply replace the list instead of adding to it.
                pageNum = 1;
                request("client/member/collect/items", 2, pageNum);
                // FinishRefresh does no background work, so the refresh indicator ends as soon as
                // its callback runs, without waiting for the reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // After the first load pageNum is 1; a pull-up makes it 2, and that reply is
                // appended to the rows already shown.
                pageNum++;
                request("client/member/collect/items", 2, pageNum);
                new FinishRefresh().execute();
            }
        });
        // First load, using the current pageNum, which is 1 on a new fragment.
        request("client/member/collect/items", 2, pageNum);
    }

    /**
     * Shows a loading HUD that cannot be cancelled; the cancel reply handler dismisses it. The
     * body is one form field "data" holding JSON, e.g. {"type":"2","can_id":"42"}. If put throws,
     * the stack trace is printed and whatever JSON was built is still sent.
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
     * Sends the same form shape as requestCancle, e.g. page 2 and type 2 give
     * data={"page":2,"type":2}. No loading HUD is shown.
     */
    public void request(String url, int type, int page) {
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
        // Replies are matched by their exact URL string, so these cases must use the same strings
        // passed to request and requestCancle.
        switch (url) {
            case "client/member/collect/items":
                try {
                    // An error value of "0" means success. Any other value shows the server
                    // message in a dialog and leaves the list unchanged.
                    if (apiResponse.error.equals("0")) {
                        items = apiResponse.data.items;
                        // pageNum is read when the reply arrives, not when the request was sent.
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
                    // Any exception while handling the reply, such as a missing field, shows a
                    // toast and writes crash info to a file. The list is left as it was.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/cancle":
                // Closes the HUD opened by requestCancle before the result is checked.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "取消成功", Toast.LENGTH_SHORT).show();
                        // Removes the row by the index recorded at swipe time, so that index must
                        // still point at the same row in the adapter's list.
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
     * Index of the row targeted by the latest swipe-cancel. The menu listener writes it and the
     * cancel reply reads it.
     */
    private int deletePosition;

    /**
     * Converts dp to pixels using the display density. For example, at density 2.0, 90 dp gives
     * 180 px; the int cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
