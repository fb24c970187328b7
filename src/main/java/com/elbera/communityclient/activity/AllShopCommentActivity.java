/*
 * Shows a shop's comments in a pull-to-refresh scroll view, paging through the
 * "client/shop/comment/items" endpoint. initData wires pull-down to reload page 1 and pull-up to
 * fetch the next page, then loads page 1 behind a loading overlay. Each request posts a JSON
 * "data" form field with page and shop_id. onSuccesOperation then sets the average rating and
 * either replaces or extends the adapter's list. pageNum is shared by the pull handlers and the
 * response handler and decides which of the two happens.
 */
package com.elbera.communityclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.AllShopEvaluationAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllShopCommentActivity extends BaseActivity implements
        View.OnClickListener {
    private NoScrollListView listView;
    /**
     * Holds only the latest page's items; it is replaced by each response, not added to.
     */
    private List<Data> comments = new ArrayList<Data>();
    private PullToRefreshScrollView scrollView;
    /**
     * One-based page counter; 1 means the response replaces the list, and any higher value means
     * it is appended.
     */
    private int pageNum = 1;
    private AllShopEvaluationAdapter commmntAdapter;
    private ImageView mBack;
    private TextView mTitleName;
    private RatingBar ratingBar;
    private TextView mPointsTv;
    /**
     * Average score shown as text and stars: total score divided by comment count, rounded to one
     * decimal.
     */
    private float starNUms;
    private String shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        shop_id = getIntent().getStringExtra("shop_id");
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.comment_scrollView);
        listView = (NoScrollListView) findViewById(R.id.evaluation_lv);
        ratingBar = (RatingBar) findViewById(R.id.rb_total_comment);
        mPointsTv = (TextView) findViewById(R.id.tv_total_points);
        mTitleName.setText("所有评论");

        mBack.setOnClickListener(this);
        commmntAdapter = new AllShopEvaluationAdapter(this);

        listView.setAdapter(commmntAdapter);

    }

    @Override
    public void initData() {
        // 刷新监听
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the response replace the list instead of appending to it.
                pageNum = 1;
                requestData("client/shop/comment/items", pageNum + "", shop_id, false);
                // FinishRefresh does no background work, so the pull indicator closes right away
                // rather than when the response arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // The counter is advanced before the request, so the matching response sees
                // pageNum above 1 and appends.
                pageNum++;
                requestData("client/shop/comment/items", pageNum + "", shop_id, false);
                new FinishRefresh().execute();
            }
        });
        // Only this first load passes isFirst as true and shows the overlay; pulls rely on the
        // pull indicator.
        requestData("client/shop/comment/items", pageNum + "", shop_id, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
        }
    }

    // 停止刷新
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }

    public void requestData(String url, String page, String shop_id,
                            boolean isFirst) {
        RequestParams params = new RequestParams(this);

        // For page "2" the data field carries an object such as {"page":"2","shop_id":"17"}; page
        // is sent as a string.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst)
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        // This activity is the callback, so the reply comes back through onSuccesOperation or
        // onFailureOperation with the same url.
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/shop/comment/items":
                ProgressHUD.dismiss();
                try {
                    // Only error "0" updates the screen; any other value just leaves the overlay
                    // dismissed.
                    if (apiResponse.error.equals("0")) {
                        comments = apiResponse.data.items;
                        Shop shop = apiResponse.data.shop;
                        // Comment count "0" gives 0 stars and avoids a float division that would
                        // yield NaN or Infinity. For example, score "45" over comments "10" gives
                        // 4.5.
                        if ("0".equals(shop.comments)) {
                            starNUms = 0;
                        } else {
                            starNUms = Utils.setFloatFormat(
                                    Float.parseFloat(shop.score)
                                            / Float.parseFloat(shop.comments), 1);
                        }
                        mPointsTv.setText(starNUms + "分");
                        ratingBar.setRating(starNUms);
                        // Page 1 replaces the adapter's data; later pages are appended to it.
                        if (pageNum == 1) {
                            commmntAdapter.setDatas(comments);
                            commmntAdapter.notifyDataSetChanged();
                        } else {
                            commmntAdapter.appendDatas(comments);
                            commmntAdapter.notifyDataSetChanged();
                        }


                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing field or an
                    // unparsable number, shows a toast and passes the exception to
                    // Utils.saveCrashInfo2File.
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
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
        // Only the overlay is cleared on failure; pageNum keeps its advanced value.
        ProgressHUD.dismiss();
    }

}
