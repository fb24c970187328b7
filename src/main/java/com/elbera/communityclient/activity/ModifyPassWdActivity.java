/*
 * Lets a user set a new login password after proving control of a phone number with an SMS code.
 * The code button validates the typed number, starts the countdown and posts the number to the SMS
 * endpoint. The confirm button validates all four fields, then posts the code and new password
 * while a loading indicator shows. Both requests go through HttpUtil with this activity as
 * listener, and the replies are told apart in onSuccesOperation by the same URL strings, so an
 * endpoint path must be changed in both places.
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
import com.elbera.communityclient.utils.TimeCount;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassWdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private EditText mPhoneEt, mCodeEt, mUserPwdEt, mUserRePwdEt;
    /**
     * Trimmed snapshots of the text fields, refilled by modifyPasswd on every confirm tap.
     */
    private String mPhone, mCode, mUserPwd, mUserRePwd;
    private Button mConfirm;
    private TimeCount time;
    private Button mCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("登录密码修改");


        mPhoneEt = (EditText) findViewById(R.id.user_phone);
        mCodeEt = (EditText) findViewById(R.id.et_verifynumber);
        mUserPwdEt = (EditText) findViewById(R.id.user_pwd);
        mUserRePwdEt = (EditText) findViewById(R.id.user_re_pwd);

        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        mCodeBtn = (Button) findViewById(R.id.code_btn);
        mCodeBtn.setOnClickListener(this);

        // One countdown per screen, bound to the code button and started from sendVerifyCode each
        // time a code is requested.
        time = new TimeCount(45000, 1000, mCodeBtn, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.code_btn:
                sendVerifyCode();
                break;
            case R.id.confirm:
                modifyPasswd();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown; a request goes out only when all of
     * them pass. Every value is trimmed first, so "abc123 " and "abc123" count as equal. A
     * five-character password such as "abc12" stops at the length check.
     */
    private void modifyPasswd() {
        mPhone = mPhoneEt.getText().toString().trim();
        mCode = mCodeEt.getText().toString().trim();
        mUserPwd = mUserPwdEt.getText().toString().trim();
        mUserRePwd = mUserRePwdEt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(mCode)) {
            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(mUserPwd)) {
            displayToast("密码为空!");
        } else if (mUserPwd.length() < 6) {
            displayToast("密码不少于6位");
        } else if (!mUserPwd.equals(mUserRePwd)) {
            displayToast("两次输入的密码不同！");
        } else {
            request("client/member/passwd", mCode, mUserPwd);
        }
    }

    private void request(String url, String sms_code, String new_passwd) {
        // The indicator cannot be cancelled; it stays up until onSuccesOperation or
        // onFailureOperation dismisses it.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        RequestParams params = new RequestParams(this);
        // The server receives one form part named data holding the JSON text, such as
        // {"sms_code":"1234","new_passwd":"abc123"}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("sms_code", sms_code);
            obj.put("new_passwd", new_passwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    private void sendVerifyCode() {
        String mPhone = mPhoneEt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request is posted, whatever the request's outcome.
            time.start();
            sendSMS("magic/sendsms", mPhone);
        }
    }

    public void sendSMS(String url, String mPhoneNumber) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mPhoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();

        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Keys must match the URLs passed to HttpUtil.post; any other URL falls through with no
        // action.
        switch (url) {
            case "client/member/passwd":
                // Dismissed before the result is checked, so the indicator closes on both success
                // and server error.
                ProgressHUD.dismiss();
                try {
                    // A null error field throws here and lands in the catch, which shows the
                    // generic error text and writes the exception to the crash file.
                    if (apiResponse.error.equals("0")) {
                        displayToast("密码修改成功");
                        // Closing the screen is the only success action; on a non-zero error the
                        // server's message is shown and the form stays open for another try.
                        finish();
                    } else {
                        displayToast(apiResponse.message);

                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            //发送短信验证码接口
            case "magic/sendsms":
                try {
                    if (apiResponse.error.equals("0")) {
                        displayToast("获取验证码成功");
                    } else {
                        displayToast(apiResponse.message);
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
        // The url is not inspected, so a network failure on either endpoint gets the same dialog.
        ProgressHUD.dismiss();
        Utils.tipDialog(this, "网络可能异常,请检查网络");
    }
}
