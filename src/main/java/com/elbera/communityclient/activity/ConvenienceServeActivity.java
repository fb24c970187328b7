/*
 * Paged list of the neighbourhood's convenience services, loaded with pull-to-refresh. A pull-down
 * resets to page 1 and replaces the list, while a pull-up requests the next page and appends it.
 * The shared fields pageNum and isRefresh carry the request's intent into the async callbacks,
 * where they decide whether to clear items, whether to step the page back on failure and whether
 * to show the empty state. The length of each reply, compared with Global.PAGESIZE, switches
 * pull-up loading on or off.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ServerAdapter;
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

public class ConvenienceServeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_name;
    private PullToRefreshListView convenienceserve_lv;
    private ServerAdapter adapter;
    /**
     * Holds every row loaded so far across pages, and it is handed to the adapter after each
     * reply.
     */
    private List<Data> items = new ArrayList<>();
    /**
     * 1-based page number of the most recent request.
     */
    int pageNum = 1;
    /**
     * True when the pending request should replace the list, false when it should append to it. It
     * starts as true so the first load counts as a refresh.
     */
    boolean isRefresh = true;
    int itemCount;
    private SimpleMultiStateView multiStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience_serve);
        initView();
        onCrash();

    }


    @Override
    protected void initView() {
        convenienceserve_lv = (PullToRefreshListView) findViewById(R.id.convenienceserve_lv);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        multiStateView = (SimpleMultiStateView) findViewById(R.id.multi_state_view);
        title_back.setVisibility(View.VISIBLE);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText("便民服务");
        title_back.setOnClickListener(this);
        adapter = new ServerAdapter(this);
        convenienceserve_lv.setAdapter(adapter);

    }

    @Override
    public void initData() {
        // The first page is requested before the pull listener is installed, using the default
        // isRefresh of true.
        RequestItems(1);
        convenienceserve_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ConvenienceServeActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                isRefresh = true;
                // Pull-up is switched back on here, because a short last page may have limited the
                // list to pull-down only.
                convenienceserve_lv.setMode(PullToRefreshBase.Mode.BOTH);
                RequestItems(pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the response arrives; a failed request steps
                // pageNum back.
                pageNum++;
                isRefresh = false;
                RequestItems(pageNum);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    //请求接口
    private void RequestItems(int page) {
        // The loading overlay is dismissed in both the success and the failure callbacks.
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            // The request is scoped to the neighbourhood id held in Global, with the page number
            // sent alongside it.
            object.put("xiaoqu_id", Global.xiaoQuID);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/bianmin/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/bianmin/items":
                try {
                    if (apiResponse.error.equals("0")) {
                        itemCount = apiResponse.data.items.size();
                        // On a refresh the old rows are dropped before the new page is added. On a
                        // load-more the page is appended to what is already there.
                        if (isRefresh) {
                            items.clear();
                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        // A reply shorter than a full page is taken as the last page, so pull-up
                        // is disabled. With a page size of 10, a reply of 7 items leaves only
                        // pull-down. A reply of exactly 10 keeps pull-up, and if no more rows
                        // exist the next pull returns 0 items, which then disables it.
                        if (itemCount != Global.PAGESIZE) {
                            convenienceserve_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            convenienceserve_lv.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();
                        // Ends the pull animation that started this request.
                        convenienceserve_lv.onRefreshComplete();
                        // The empty view is shown only when the first page returns nothing, not
                        // when a later page is empty; entries bring the list back.
                        if (pageNum == 1 && items.size() == 0) {
                            // empty state
                            multiStateView.setViewState(10003);
                        } else {
                            multiStateView.setViewState(10001);
                        }
                    } else {
                        convenienceserve_lv.onRefreshComplete();
                        ToastUtil.show(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply is caught here. It is written to the
                    // crash file and the user sees a generic error toast.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Only a failed load-more steps back. A refresh failure leaves pageNum at 1, and a failure
        // on page 1 cannot go lower.
        if (!isRefresh && pageNum > 1) {
            pageNum--;
        }
        convenienceserve_lv.onRefreshComplete();
        ToastUtil.show(this, "服务器好像出了问题");
    }
}
