/*
 * Rebinds the account to a new mobile number. The current number is prefilled from shared
 * preferences, and the code button sends an SMS code to the new number. Confirm validates the
 * current number, password, new number and code, then posts the code, new number and password
 * together. On a zero error code the new number is written back under the same preference key and
 * the screen closes. Replies are dispatched in onSuccesOperation by URL string, matching the paths
 * passed to HttpUtil.post.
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
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.TimeCount;
import com.elbera.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private EditText mPhoneEt, mUserPwdEt, mUserNewPhoneEt;
    /**
     * Filled by modifyPhone. request reads mUserPwd and onSuccesOperation reads mNewPhone from
     * these fields, so both depend on modifyPhone having run first.
     */
    private String mPhone, mUserPwd, mNewPhone;
    private Button mConfirm;
    private Button mCodeBtn;
    private TimeCount time;
    private EditText mCodeEt;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);

        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("换绑手机号");

        mPhoneEt = (EditText) findViewById(R.id.phone);
        // The stored "mobile" value is the one the success handler rewrites, so after a rebind
        // this field opens with the new number; with nothing stored it starts empty.
        mPhoneEt.setText((String) SharedPreferencesUtil.getData(
                getContext(), "mobile", ""));
        mUserPwdEt = (EditText) findViewById(R.id.user_pwd);
        mUserNewPhoneEt = (EditText) findViewById(R.id.user_new_phone);

        mCodeEt = (EditText) findViewById(R.id.modify_verifynumber);

        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

        mCodeBtn = (Button) findViewById(R.id.btn_code);
        mCodeBtn.setOnClickListener(this);

        // Bound to the code button and started by sendVerifyCode.
        time = new TimeCount(30000, 1000, mCodeBtn, this);
    }

    /**
     * The request carries the account password, the code and the new number; the server checks the
     * password, so a code for the new number alone does not rebind the account.
     */
    public void modifyPhone() {
        mPhone = mPhoneEt.getText().toString().trim();
        mUserPwd = mUserPwdEt.getText().toString().trim();
        mNewPhone = mUserNewPhoneEt.getText().toString().trim();
        mCode = mCodeEt.getText().toString().trim();
        // Only the first failing check is reported, in field order: current number, password, new
        // number, code. The password only has to be non-empty here.
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else if (mUserPwd.equals("")) {
            Toast.makeText(getApplicationContext(), "密码为空", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(mNewPhone)) {
            Toast.makeText(getApplicationContext(), "新手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mNewPhone)) {
            Toast.makeText(getApplicationContext(), "新手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(mCode)) {
            Toast.makeText(getApplicationContext(), "验证码为空", Toast.LENGTH_SHORT).show();
        } else {
            request("client/member/updatemobile", mCode, mNewPhone);

        }
    }

    private void request(String url, String sms_code, String new_mobile) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("sms_code", sms_code);
            obj.put("new_mobile", new_mobile);
            // The password comes from the field rather than a parameter; it holds the trimmed text
            // captured by the latest modifyPhone call.
            obj.put("passwd", mUserPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    private void sendVerifyCode() {
        // The code goes to the number typed as the new one, not the prefilled current number. The
        // local name shadows the field, so the field mPhone is left untouched.
        String mPhone = mUserNewPhoneEt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            // Started before the SMS request is posted, independent of its result.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm:
                modifyPhone();
                break;

            case R.id.btn_code:
                sendVerifyCode();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/updatemobile":
                try {
                    if (apiResponse.error.equals("0")) {
                        // Stores mNewPhone as captured by the last confirm tap, not whatever the
                        // text box holds when the reply arrives.
                        SharedPreferencesUtil.saveData(getContext(),
                                "mobile", mNewPhone);
                        // No toast on success; the screen just closes.
                        finish();
                    } else {
                        displayToast(apiResponse.message);

                    }
                } catch (Exception e) {
                    // A null error field or any other exception in this handler ends here, with a
                    // generic toast and a crash-file entry.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            //发送短信验证码接口
            case "magic/sendsms":
                try {
                    // Only success is announced; a non-zero error on the code request shows
                    // nothing.
                    if (apiResponse.error.equals("0")) {
                        displayToast("获取验证码成功");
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
    }
}
