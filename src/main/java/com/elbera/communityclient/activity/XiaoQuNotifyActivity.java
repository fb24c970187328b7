/*
 * Shows the current community's notices in a pull-to-refresh list that pages both ways: pulling
 * down reloads page 1 and pulling up asks for the next page. request posts the community id and
 * page number, and onSuccesOperation, matched by the same path, edits items in place before
 * telling the adapter to redraw. Success and failure alike close the loading overlay and end the
 * pull animation.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.XiaoQuNotifyAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区通知：当前小区（Global.xiaoQuID）的通知和消息，分页加载，“查看详情”在网页中打开。
 */
public class XiaoQuNotifyActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private XiaoQuNotifyAdapter adapter;
    /**
     * Handed to the adapter once in initView; later pages change this same list rather than
     * replacing it, so the adapter keeps seeing every row.
     */
    private List<Data> items = new ArrayList<>();
    /**
     * The page last requested, starting at 1.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoqu_notify);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("小区通知");
        mTitleBack.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.notify_lv);
        adapter = new XiaoQuNotifyAdapter(this);
        adapter.SetData(items);
        mListView.setAdapter(adapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1; false keeps the loading overlay off for pulls.
                pageNum = 1;
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is raised before the request so the reply is read as that page; from
                // page 1, a pull-up asks for page 2.
                pageNum++;
                request(false);
            }
        });
        request(true);
    }

    private void request(boolean isFirst) {
        // Only the first load, from initData, shows the loading overlay.
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在加载", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("xiaoqu_id", Global.xiaoQuID);
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server gets both values as one JSON text in the single form field "data".
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/xiaoqu/news/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/xiaoqu/news/items":
                ProgressHUD.dismiss();
                mListView.onRefreshComplete();
                // error "0" marks success; any other value shows the server's message and leaves
                // items unchanged.
                if (apiResponse.error.equals("0")) {
                    // 第一页替换列表，之后的页追加
                    if (pageNum == 1) {
                        items.clear();
                    }
                    items.addAll(apiResponse.data.items);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // A failed request closes the overlay and ends the pull animation just as success does,
        // then shows a fixed network-error dialog.
        ProgressHUD.dismiss();
        mListView.onRefreshComplete();
        Utils.tipDialog(this, "网络异常请检查网网络");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
