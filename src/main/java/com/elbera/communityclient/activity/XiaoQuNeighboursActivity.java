/*
 * Shows a paged list of neighbour posts that supports pull-down refresh and pull-up load-more,
 * plus a publish button that opens a two-choice dialog. Two fields carry state between the request
 * and the response: pageNum holds the page being asked for, and isRefresh says whether the reply
 * replaces the list or adds to it. Every load goes through RequestData, which posts the page
 * number. onSuccesOperation dispatches on the URL, merges the page into items, passes items to the
 * adapter, and switches the pull mode depending on whether the page came back full. onResume
 * resets both fields to page 1 and reloads.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.XiaoQuNeighboursAdapter;
import com.elbera.communityclient.dialog.CommonPhotoDialog;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import me.xdj.view.SimpleMultiStateView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区-邻里
 */
public class XiaoQuNeighboursActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back;
    private PullToRefreshListView xiaoqu_neighbours_lv;
    private XiaoQuNeighboursAdapter adapter;
    private TextView title_name;
    /**
     * Holds every page loaded so far. It is cleared only when a successful response arrives with
     * isRefresh set, so pages added by pull-up stay until the next page-1 load.
     */
    private List<Data> items = new ArrayList<Data>();
    /**
     * Size of the most recent page, compared with Global.PAGESIZE to decide whether more pages may
     * exist.
     */
    int itemCount;
    private SimpleMultiStateView multiStateView;
    /**
     * The page most recently requested, starting at 1. Pull-up increments it before requesting,
     * and both failure paths decrement it back.
     */
    int pageNum = 1;
    /**
     * True when the pending request should replace the list and false when it appends. Both
     * response handlers read it.
     */
    boolean isRefresh = true;
    private ImageView xiaoqu_issue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoqu_neighbours);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        multiStateView = (SimpleMultiStateView) findViewById(R.id.multi_state_view);
        xiaoqu_neighbours_lv=(PullToRefreshListView) findViewById(R.id.xiaoqu_neighbours_lv);
        xiaoqu_issue = (ImageView) findViewById(R.id.xiaoqu_issue);
        xiaoqu_issue.setVisibility(View.VISIBLE);

        adapter = new XiaoQuNeighboursAdapter(this);
        xiaoqu_neighbours_lv.setAdapter(adapter);

        title_name.setText("社区邻里");

        xiaoqu_issue.setOnClickListener(this);
        title_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Loads the current page at once, then attaches the pull listener. The listener's two
        // callbacks only adjust pageNum and isRefresh before reusing RequestData.
        RequestData(pageNum);
        xiaoqu_neighbours_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(XiaoQuNeighboursActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 1 in replace mode. It also turns both pull directions
                // back on before the response arrives, so a list that had reached its end can load
                // more again.
                pageNum = 1;
                isRefresh = true;
                xiaoqu_neighbours_lv.setMode(PullToRefreshBase.Mode.BOTH);
                RequestData(pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up moves to the next page before requesting. For example, with pages 1 and
                // 2 loaded it asks for page 3; an error or failure rolls pageNum back to 2, so the
                // next pull-up asks for page 3 again.
                pageNum++;
                isRefresh = false;
                RequestData(pageNum);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.xiaoqu_issue:
                // The first dialog button publishes a neighbour post and the second a second-hand
                // listing.
                CommonDialog("发布邻里圈", "发布二手");
                break;
        }
    }

    private void RequestData(int page) {
        // The loading overlay is closed in both onSuccesOperation and onFailureOperation.
        ProgressHUD.showLoadingMessage(XiaoQuNeighboursActivity.this, "正在加载", false);

        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page travels as one JSON string in the form field "data", for example {"page":2}.
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/tieba/items", params, this);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/tieba/items":
                try {
                    if (apiResponse.error.equals("0")) {
                        itemCount = apiResponse.data.items.size();
                        // Replace on refresh, append on load-more. A refresh that returns 5 items
                        // leaves exactly those 5, while a load-more of 5 adds them after the items
                        // already held.
                        if (isRefresh) {
                            items.clear();
                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        //判断数据够不够pagesize	若不够 则改变模式
                        if (itemCount != Global.PAGESIZE) {
                            // A short page ends paging. If the page size were 10, a page of 7
                            // turns off pull-up, while a full page of 10 keeps both directions. A
                            // last page that is exactly full is therefore only noticed when the
                            // next pull-up comes back short.
                            xiaoqu_neighbours_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtil.show(XiaoQuNeighboursActivity.this, "没有更多数据啦");
                        } else {
                            xiaoqu_neighbours_lv.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();
                        // Stops the pull animation. The error and exception branches below and
                        // onFailureOperation also call it.
                        xiaoqu_neighbours_lv.onRefreshComplete();

                        // The empty-state view is shown only when the first page comes back with
                        // no items. An empty later page leaves the existing list visible, and
                        // items bring it back.
                        if (pageNum == 1 && items.size() == 0) {
                            // empty state
                            multiStateView.setViewState(10003);
                        } else {
                            multiStateView.setViewState(10001);
                        }
                    } else {
                        // Only a failed load-more is undone, since a refresh already sits at page
                        // 1.
                        if (!isRefresh) {
                            pageNum--;
                        }
                        xiaoqu_neighbours_lv.onRefreshComplete();
                        ToastUtil.show(XiaoQuNeighboursActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing data field,
                    // lands here. It stops the pull animation, shows a generic toast and saves the
                    // stack trace via Utils.saveCrashInfo2File, leaving pageNum unchanged.
                    xiaoqu_neighbours_lv.onRefreshComplete();
                    Toast.makeText(XiaoQuNeighboursActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Uses the same rollback rule as an error response. It then clears the pull animation and
        // the loading overlay and shows the message passed in.
        if (!isRefresh) {
            pageNum--;
        }
        xiaoqu_neighbours_lv.onRefreshComplete();
        ProgressHUD.dismiss();
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page every time the screen comes back, for example after
        // returning from a publish screen. The response replaces the list.
        pageNum = 1;
        isRefresh = true;
        RequestData(pageNum);
    }

    /**
     * Reuses the camera and album buttons of CommonPhotoDialog as the two publish choices, with
     * the two labels passed in as their texts.
     */
    private void CommonDialog(String linli, String ershou) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(XiaoQuNeighboursActivity.this);
        photoDialog.setCameraButton(linli, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the publish screen without closing the dialog. Coming back triggers
                // onResume, which reloads page 1.
                Intent i = new Intent(XiaoQuNeighboursActivity.this, IssueLinliActivity.class);
                startActivity(i);
            }
        });
        photoDialog.setAlbumButton(ershou, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(XiaoQuNeighboursActivity.this, IssueSecondhandActivity.class);
                startActivity(i);
            }
        });

        photoDialog.setCancleButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
        // After show(), the dialog window's width is set to the full display width so the dialog
        // spans the screen.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow()
                .getAttributes();
        lp.width = display.getWidth(); //设置宽度
        photoDialog.getWindow().setAttributes(lp);
    }


}
