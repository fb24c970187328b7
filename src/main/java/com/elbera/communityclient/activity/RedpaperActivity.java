/*
 * Lists the user's red packets (hongbao) page by page with pull-to-refresh in both directions. It
 * also links to a usage page and to the exchange screen. Requests send fixed type and status
 * values with the page number. Replies either replace or extend both datas and the adapter, so
 * list positions map to datas indexes. When launched with type "order", tapping a valid packet
 * stores its amount and id in Global and closes the screen; otherwise taps do nothing.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.RedpaperAdapter;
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

public class RedpaperActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView title_text;
    private ImageView title_back;
    private TextView title_tar;
    private TextView mUseIntroduce;
    private PullToRefreshListView listView;
    private RedpaperAdapter adapter;
    LinearLayout mNoneHongbao;

    List<Data> datas = new ArrayList<>();
    int pageNum = 1;
    /**
     * Sent with every request as "0"; nothing in this class changes them.
     */
    int type = 0;
    int status = 0;

    /**
     * Copied from the launch extra "type"; only the value "order" makes list taps select a packet.
     */
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpaper);
        Intent intent = getIntent();
        // The launching Intent must carry extras, or getExtras() returns null and this line
        // throws.
        from = intent.getExtras().getString("type");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText("我的红包");
        mNoneHongbao = (LinearLayout) findViewById(R.id.none_hongbao);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        title_tar = (TextView) findViewById(R.id.title_tar);
        title_tar.setVisibility(View.VISIBLE);
        title_tar.setText("兑换");
        title_tar.setOnClickListener(this);

        mUseIntroduce = (TextView) findViewById(R.id.tv_use_introduce);
        mUseIntroduce.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new RedpaperAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Back to page 1, so the reply resets datas and the adapter instead of appending.
                pageNum = 1;
                request("client/member/hongbao", type + "", status + "", pageNum + "", false);
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, so the reply is appended; for example, 1 becomes
                // 2 and page "2" is fetched.
                pageNum += 1;
                request("client/member/hongbao", type + "", status + "", pageNum + "", false);
                new FinishRefresh().execute();

            }
        });
        request("client/member/hongbao", type + "", status + "", pageNum + "", true);
    }

    /**
     * Posts data such as {"type":"0","status":"0","page":"1"}, with all values as strings; the
     * dialog is shown only when isFirst is true.
     */
    private void request(String url, String type, String status, String page, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("status", status);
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
        switch (url) {
            case "client/member/hongbao":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // datas holds all loaded pages, like the adapter; onItemClick indexes datas.
                        List<Data> items = apiResponse.data.items;
                        if (pageNum == 1) {
                            // A separate copy, so later addAll calls on datas do not change the
                            // list object given to setDatas.
                            datas = new ArrayList<>(items);
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            datas.addAll(items);
                            adapter.appendDatas(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String method, String msg, int errorCode) {
        ProgressHUD.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the branches, but only the introduce and exchange branches fill
        // and start it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_use_introduce:
                i.setClass(this, WebActivity.class);
                i.putExtra("url", "http://www.community-shop.example/page/hongbao");
                startActivity(i);
                break;
            case R.id.title_tar:
                i.setClass(this, ExchangeActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Sleeps 1000 ms on a background thread, then calls onRefreshComplete on the UI thread, so the
     * indicator shows for about a second regardless of the reply.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (from.equals("order")) {
            // ListView positions count header views, including the pull-to-refresh header; with
            // one header, position 1 maps to datas index 0.
            position -= listView.getRefreshableView().getHeaderViewsCount();

            // Both times are parsed as longs; for example, yy_ltime "100" minus yy_stime "200"
            // gives -100, so the packet is rejected.
            if (Long.parseLong(datas.get(position).yy_ltime) - Long.parseLong(datas.get(position).yy_stime) < 0) {
                Toast.makeText(this, "亲，该红包已使用无法使用！", Toast.LENGTH_SHORT).show();
            } else if (!datas.get(position).order_id.equals("0")) {
                Toast.makeText(this, "亲，该红包已使用！", Toast.LENGTH_SHORT).show();
            } else {
                // For example, Global.totalprice 20 with min_amount "30" is refused with a message
                // naming 30.
                if (Global.totalprice < Long.parseLong(datas.get(position).min_amount)) {
                    Toast.makeText(this, "亲，满" + datas.get(position).min_amount + "才能用哦！", Toast.LENGTH_SHORT).show();
                } else {
                    // The chosen packet is passed back only through these Global fields before the
                    // screen closes.
                    Global.amount = datas.get(position).amount;
                    Global.hongbao_id = datas.get(position).hongbao_id;
                    Global.isHongBao = true;
                    finish();
                }
            }
        }

    }
}
