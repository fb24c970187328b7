/*
 * Feedback form screen: the user types text and taps confirm, and content of at least 15
 * characters after trimming is sent to the feedback endpoint while a loading indicator shows. The
 * activity is passed to HttpUtil.post as the callback, so the reply returns to the
 * onSuccesOperation and onFailureOperation overrides, which dismiss the indicator. Success closes
 * the screen. A server error or a network failure shows its message in a toast and leaves the text
 * in place for another try.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle;
    private EditText mContent;
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("意见反馈");
        mContent = (EditText) findViewById(R.id.et_suggest_content);
        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);
    }

    /**
     * Wraps the text as a JSON object with a content key and posts it as the data form part. If
     * put throws, the trace is printed and the empty object is sent.
     */
    private void request(String api, String content) {
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        RequestParams requestParams = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        requestParams.addFormDataPart("data", data);
        HttpUtil.post(api, requestParams, this);
    }

    private void confirmRequest() {
        String content = mContent.getText().toString().trim();
        // Length is counted after trim, so "  short text  " counts 10 characters and is rejected
        // without any request.
        if (content.length() < 15) {
            displayToast("意见内容不少于15个字");
        } else {
            request("client/member/feedback", content);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/feedback":
                ProgressHUD.dismiss();
                try {
                    // An error of "0" means accepted; otherwise the server's message is shown and
                    // the form stays open.
                    if (apiResponse.error.equals("0")) {
                        displayToast("意见反馈成功");
                        finish();
                    } else {
                        displayToast(apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(SuggestActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // The indicator is dismissed before the toast so the form is usable again after a failure.
        ProgressHUD.dismiss();
        displayToast(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm:
                confirmRequest();
                break;
        }
    }
}
