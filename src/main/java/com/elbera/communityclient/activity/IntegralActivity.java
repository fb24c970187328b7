/*
 * Shows the member's points balance and a paged points log. Each load posts a JSON "page" value to
 * "client/member/jifen/log" through HttpUtil, and the reply comes back to onSuccesOperation, which
 * sets the balance text and fills the list adapter. The shared pageNum field decides whether a
 * reply replaces the list or is appended to it: a pull-down sets it to 1 and a pull-up increments
 * it. The title-bar buttons close the screen or open an explanation page, and the main button
 * returns to the mall or opens it.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.MyPointsAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {
    private MyPointsAdapter adapter;
    private TextView integral;
    private ListViewForScrollView listView;
    private Button mRechageBtn;
    private TextView mRight;
    private TextView title_text;

    private PullToRefreshScrollView scrollView;
    TextView fresh;
    RelativeLayout no_network;
    private ImageView title_back;
    /**
     * 1-based page index, written by the pull handlers before each request and read again in
     * onSuccesOperation to choose between replacing and appending.
     */
    int pageNum = 1;
    private String type;
    /**
     * Holds only the items of the latest reply, because each successful reply reassigns it.
     */
    List<Data> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // The "type" extra is compared with "mall" in onClick to decide what the button under the
        // balance does.
        type =getIntent().getStringExtra("type");
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText("我的积分");
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        integral = (TextView) findViewById(R.id.integral);
        mRechageBtn = (Button) findViewById(R.id.integral_button);
        mRechageBtn.setOnClickListener(this);

        mRight = (TextView) findViewById(R.id.title_right_name);
        mRight.setText("积分说明");
        mRight.setVisibility(View.VISIBLE);

        mRight.setOnClickListener(this);


        listView = (ListViewForScrollView) findViewById(R.id.listview);
        adapter = new MyPointsAdapter(this);
        listView.setAdapter(adapter);
        // Keeps the list nested in the scroll view from taking focus.
        listView.setFocusable(false);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.integral_scrollView);
        // BOTH enables the pull-down and pull-up callbacks that initData registers.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    @Override
    public void initData() {

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Builds an abbreviated date-and-time label that the pull header shows as the last
                // update time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resets to page 1 so that the reply replaces the list instead of being added to
                // it.
                pageNum = 1;
                request("client/member/jifen/log", pageNum + "", false);
                // The refresh indicator is stopped through FinishRefresh on its own timing, not
                // from the response handler.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Increments before requesting, so after the first load a pull-up asks for page 2
                // and its items are appended.
                pageNum++;
                request("client/member/jifen/log", pageNum + "", false);
                new FinishRefresh().execute();
            }
        });
        // Only the initial load passes true and shows the loading HUD; pull requests rely on the
        // pull indicator.
        request("client/member/jifen/log", pageNum + "", true);
    }

    /**
     * Wraps the page as JSON, for example {"page":"2"}, in the form part "data" and posts it with
     * this activity as the callback; the reply arrives in onSuccesOperation or onFailureOperation
     * under the same url.
     */
    private void request(final String url, String page, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        }
        RequestParams params = new RequestParams(this);

        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    // Ends the pull-to-refresh animation once posted back to the UI thread
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        /**
         * No background work is done; the task exists only to reach onPostExecute on the UI
         * thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

        switch (url) {
            case "client/member/jifen/log":
                // Dismisses the HUD for every reply to this url, including pull refreshes where no
                // HUD was shown.
                ProgressHUD.dismiss();
                try {
                    // 正确的操作
                    if (apiResponse.error.equals("0")) {
                        // Only an error value of "0" updates the screen; any other value leaves
                        // the list and balance unchanged.
                        datas = apiResponse.data.items;
                        integral.setText(apiResponse.data.jifen);
                        // pageNum 1 replaces the adapter's data, and any later page is appended
                        // after the rows already shown.
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a missing field, shows a
                    // toast and writes the crash details to a file.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Failures show the message supplied by HttpUtil for every url and error code.
        ProgressHUD.dismiss();
        displayToast(msg);
    }

    @Override
    public void onClick(View v) {

        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                i.setClass(this,WebActivity.class);
                // Opens WebActivity with the points explanation page address as its "url" extra.
                i.putExtra("url","http://www.points-help.example/page/jifen");
                startActivity(i);

                break;
            case R.id.integral_button:
                // When the screen was opened from the mall, finishing returns to it instead of
                // starting another MallActivity.
                if(type.equals("mall")) {
                    finish();
                }else {
                    i.setClass(this,MallActivity.class);
                    startActivity(i);
                }
                break;
        }

    }


}
