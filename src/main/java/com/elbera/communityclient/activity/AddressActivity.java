/*
 * Paged list of delivery addresses with pull-down refresh and pull-up paging. The launching
 * intent's "type" extra picks the mode: unless it is "fragment_mine", tapping a row returns that
 * Data as the "address" result and closes the screen. request posts a page number to
 * client/member/addr. onSuccesOperation replaces the list for page 1 and appends for later pages.
 * The title button opens ModifyActivity for a result, and its results reload page 1.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.AddressAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout mNetWork;
    private AddressAdapter adapter;
    private ImageView title_back;
    RelativeLayout no_network;
    private PullToRefreshListView listView;
    private TextView title_text, mRightBtn, fresh;
    List<Data> datas = new ArrayList<>();
    /**
     * Page of the request in flight. Pull-up raises it before sending, and pull-down and edit
     * results reset it to 1. onSuccesOperation reads it to choose between replacing and appending,
     * so it must be set before request is called.
     */
    int pageNum = 1;
    String type;
    SharedPreferences sharedPreferences;
    /**
     * Request code used when opening ModifyActivity; onActivityResult checks it together with
     * result code 141.
     */
    private int RESULTCODE = 140;
    /**
     * -1 has the same value as Activity.RESULT_OK, which is sent back when an address is picked.
     */
    private int RESULT_ADDRESS_CODE = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Intent i = getIntent();
        // The caller must supply extras with "type". Without extras, getExtras returns null and
        // this line throws.
        type = i.getExtras().getString("type");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_text = (TextView) findViewById(R.id.title_name);
        mNetWork = (RelativeLayout) findViewById(R.id.network);
        title_back = (ImageView) findViewById(R.id.title_back);
        mRightBtn = (TextView) findViewById(R.id.title_right_btn);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        listView = (PullToRefreshListView) findViewById(R.id.mlistView);
        title_back.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        fresh.setOnClickListener(this);
        title_text.setText("收货地址");
        mRightBtn.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);
        adapter = new AddressAdapter(AddressActivity.this, type);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up loading of more pages.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

    }


    @Override
    public void initData() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!type.equals("fragment_mine")) {
                    // current_pos marks the chosen row in the adapter just before the result is
                    // returned.
                    adapter.current_pos = position;
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", (Data) parent.getAdapter().getItem(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_ADDRESS_CODE, intent);
                    finish();
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Label showing the date and time of this refresh, with abbreviated fields.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("client/member/addr", "" + pageNum, false);
                // FinishRefresh does no work in the background, so the refresh indicator stops
                // right after the request is sent, not when the reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: with page 1 loaded, pulling up requests "2", and the reply is appended
                // because pageNum is no longer 1.
                pageNum = pageNum + 1;
                request("client/member/addr", "" + pageNum, false);
                new FinishRefresh().execute();
            }
        });
        // Only the first load passes isFirst=true and shows the blocking HUD.
        request("client/member/addr", "" + pageNum, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 130/131 and RESULTCODE/141 are the request and result pairs from the edit screens;
        // either reloads the list from page 1.
        if (requestCode == 130 && resultCode == 131) {
            pageNum = 1;
            request("client/member/addr", "" + pageNum, false);
        }
        if (requestCode == RESULTCODE && resultCode == 141) {
            pageNum = 1;
            request("client/member/addr", "" + pageNum, false);
        }
    }

    private void request(String url, String page, boolean isFirst) {

        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载数据), false);
        }
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // The page goes as a string inside the JSON, for example {"page":"2"}, posted as the
            // "data" form field.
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
            case "client/member/addr":
                // The HUD is dismissed even for refreshes that never showed it.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // A reply whose error is not "0" leaves the list unchanged and shows
                        // nothing.
                        datas = apiResponse.data.items;
                        if (pageNum == 1) {
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.appendDatas(datas);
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
    public void onFailureOperation(String url, String msg, int code) {
        // Unlike the success path, a failure shows the message from the HTTP layer.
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
            case R.id.title_right_btn:
                i.setClass(AddressActivity.this, ModifyActivity.class);
                // Opened for a result, so that onActivityResult can reload the list after an
                // address is added.
                startActivityForResult(i, RESULTCODE);
                break;
        }
    }

    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Nothing to do off the main thread; the task exists so that onPostExecute runs
            // onRefreshComplete on the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            listView.onRefreshComplete();
        }
    }
}
