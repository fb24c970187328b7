/*
 * Reporting screen for a convenience-service entry: it fetches the report categories from the
 * server, lets the user pick one and type a description, and then posts the report. Categories
 * arrive as a string array that fills the list adapter; the picked index is read from the shared
 * Global.Position, and 100 means nothing has been picked. Both requests go through HttpUtil.post
 * with this activity as the callback, and onSuccesOperation tells the two replies apart by their
 * endpoint path.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ReportReasonAdapter;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvenienceReportActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_name;
    private ListView report_reason_lv;
    private ReportReasonAdapter adapter;
    private Button commit_report;
    private EditText report_reason_et;
    /**
     * Category names from the reportType reply; it stays null until that reply succeeds.
     */
    private String[] items;
    String title;
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conveniencereport);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        report_reason_lv = (ListView) findViewById(R.id.report_reason_lv);
        commit_report = (Button) findViewById(R.id.commit_report);
        report_reason_et = (EditText) findViewById(R.id.report_reason_et);
        title_name.setVisibility(View.VISIBLE);
        title_name.setText("举报");
        title_back.setOnClickListener(this);
        commit_report.setOnClickListener(this);
        adapter = new ReportReasonAdapter(this);
    }

    @Override
    public void initData() {
        Global.Position = 100;   // no category picked on this visit yet
        RequestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.commit_report:
                // 100 is the "nothing picked" value that initData sets, so any other value is
                // treated as an index into items.
                if (Global.Position != 100) {
                    // The title sent is the category's text, not its index. Global.Position must
                    // therefore be a valid index into the array the server returned.
                    title = items[Global.Position];
                    // Only an exactly empty field is rejected, so text made only of spaces still
                    // passes and is sent.
                    if (!report_reason_et.getText().toString().equals("")) {
                        content = report_reason_et.getText().toString();
                        RequestSendData(title, content);
                    } else {
                        ToastUtil.show(this, "请填写举报内容");
                    }
                } else {
                    ToastUtil.show(this, "请选择个类别吧");
                }
                break;
        }
    }

    /**
     * 获取举报类别
     **/
    private void RequestData() {
        RequestParams params = new RequestParams(this);
        HttpUtil.post("client/xiaoqu/bianmin/reportType", params, this);
    }

    /**
     * 提交举报内容
     **/
    private void RequestSendData(String title, String content) {
        RequestParams params = new RequestParams(this);
        // The report fields travel as one JSON string in the form part named data. It combines the
        // shared entry id and owner id with the chosen title and the typed text.
        JSONObject obj = new JSONObject();
        try {
            obj.put("bianmin_id", Global.bianmin_id);
            Log.e("3333333333333", "1" + Global.bianmin_id);
            obj.put("yezhu_id", Global.yezhuID);
            Log.e("3333333333333", "2" + Global.yezhuID);
            obj.put("title", title);
            Log.e("3333333333333", "4" + title);
            obj.put("content", content);
            Log.e("3333333333333", "3" + content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the trace is printed and whatever was already added to obj is still
        // sent.
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/bianmin/report", params, this);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // The cases must match the exact path strings passed to HttpUtil.post above, or the reply
        // is ignored.
        switch (url) {
            case "client/xiaoqu/bianmin/reportType":
                if (apiResponse.error.equals("0")) {
                    // The category array comes from the _items field of the reply. The adapter is
                    // attached to the list only once that data exists.
                    items = apiResponse.data._items;
                    adapter.SetData(items);
                    report_reason_lv.setAdapter(adapter);
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;

            case "client/xiaoqu/bianmin/report":
                if (apiResponse.error.equals("0")) {
                    ToastUtil.show(this, "您举报的信息我们已经收到 谢谢您的反馈");
                    // The screen closes only after the server confirms the report. On an error the
                    // user stays on the form with the server's message.
                    finish();
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Every failed request, whether the category fetch or the submit, shows the same generic
        // toast.
        ToastUtil.show(this, "哎呀 服务器出了点问题");
    }
}
