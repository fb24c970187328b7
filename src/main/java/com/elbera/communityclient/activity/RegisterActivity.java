/*
 * Registers a new account by phone number: the user requests an SMS code, fills in the code and a
 * password twice, and submits. Both requests go through HttpUtil.post with this activity as the
 * callback. The reply comes back to onSuccesOperation, which tells the two requests apart only by
 * the url string they were posted to. The agreement checkbox gates the register button, and a
 * progress HUD covers the signup call until one of the callbacks dismisses it.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.TimeCount;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{


    private ImageView mTitleBack;
    private TextView mTitleName;
    private EditText mUserMobileEt, mVerifyNumEt, mUserPwdEt, mUserRePwdEt;
    private String mUserMobile, mVerifyNum, mUserPwd, mUserRePwd;
    private Button mObtainBtn,mRegisterBtn;
    /**
     * Built once in initView around the obtain-code button and started by sendVerifyCode each time
     * a code is requested.
     */
    private TimeCount time;
    private TextView mXieYiTv;
    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("注册");

        mUserMobileEt = (EditText) findViewById(R.id.user_mobile);
        mVerifyNumEt = (EditText) findViewById(R.id.register_verify_number);
        mUserPwdEt = (EditText) findViewById(R.id.user_pwd);
        mUserRePwdEt = (EditText) findViewById(R.id.user_re_pwd);
        mObtainBtn = (Button) findViewById(R.id.obtain_code);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mXieYiTv = (TextView) findViewById(R.id.xieyi);
        mXieYiTv.setOnClickListener(this);
        mObtainBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        // Built with 45000 and 1000 ms values and the obtain-code button; it has to exist before
        // any click can reach sendVerifyCode, which is why it is created here.
        time = new TimeCount(45000L, 1000L, mObtainBtn, this);

        mCheckBox = (CheckBox)findViewById(R.id.checkbox) ;
        // Keeps the register button in step with the agreement box. When checked, the button is
        // clickable with the normal background; when unchecked, it is greyed out, relabelled and
        // no longer clickable, so register() cannot be reached without agreement.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mRegisterBtn.setBackgroundResource(R.drawable.common_btn_bg);
                    mRegisterBtn.setClickable(true);
                    mRegisterBtn.setText("立即注册");
                }else {
                    mRegisterBtn.setBackgroundResource(R.drawable.gray_btn_bg);
                    mRegisterBtn.setClickable(false);
                    mRegisterBtn.setText("未同意协议");
                }

            }
        });
        // Forces the initial state to checked. The listener above fires only when the state
        // actually changes, so if the layout already starts checked, the button keeps the look the
        // layout gave it.
        mCheckBox.setChecked(true);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the four views given this listener in initView reach here.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.obtain_code:
                sendVerifyCode();
                break;
            case R.id.xieyi:
                Intent i = new Intent();
                i.setClass(RegisterActivity.this, WebActivity.class);
                i.putExtra("title", "用户协议");
                // The agreement page opens in WebActivity, which receives its title and address
                // through the "title" and "url" extras.
                i.putExtra("url", Api.URL +"about/protocol/");
                startActivity(i);
                break;
            case R.id.register_btn:
                register();
                break;
            default:
                break;
        }
    }

    //注册
    public void register() {
        // All four fields are trimmed first, so surrounding spaces never count toward the password
        // length or the match check.
        mUserMobile = mUserMobileEt.getText().toString().trim();
        mVerifyNum = mVerifyNumEt.getText().toString().trim();
        mUserPwd = mUserPwdEt.getText().toString().trim();
        mUserRePwd = mUserRePwdEt.getText().toString().trim();
        // Checks run in order and stop at the first failure with a toast, so at most one message
        // shows per tap. For example, a mobile of "138" passes the empty check, fails
        // isMobileNumber and shows the 11-digit message; a password "12345" fails the length check
        // at 5 < 6 before the repeat is compared.
        if (Utils.isEmpty(mUserMobile)) {
            displayToast("手机号为空!");
        } else if (!Utils.isMobileNumber(mUserMobile)) {
            displayToast("手机号长度为11位!");
        } else if (Utils.isEmpty(mVerifyNum)) {
            displayToast("验证码为空!");
        } else if (Utils.isEmpty(mUserPwd)) {
            displayToast("密码为空!");
        } else if (mUserPwd.length() < 6) {
            displayToast("密码不少于6位");
        } else if (!mUserPwd.equals(mUserRePwd)) {
            displayToast("两次输入的密码不同！");
        } else {
            requestRegister("client/member/passport/signup", mUserMobile, mUserPwd, mVerifyNum);
        }
    }

    /**
     * Sends mobile, passwd and sms_code as one JSON string in the form part "data". The url passed
     * in must stay equal to the signup case label in onSuccesOperation, or the reply is ignored.
     */
    public void requestRegister(String url, String mobile, String passwd, String code) {
        // Shown before the request; it is closed in the signup branch of onSuccesOperation or in
        // onFailureOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", mobile);
            obj.put("passwd", passwd);
            obj.put("sms_code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }


    //发送验证码
    private void sendVerifyCode() {
        // Repeats the mobile checks of register() without looking at the other fields, so a code
        // can be requested before the password is filled in.
        String mPhone = mUserMobileEt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            // The timer is started before the request is sent, and no callback in this class stops
            // it, whatever the server replies.
            time.start();
            sendSMS("magic/sendsms", mPhone);
        }
    }

    /**
     * Uses the same "data" form part as requestRegister but carries only the mobile; no HUD is
     * shown for this call.
     */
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

        // The url is the same string that was given to HttpUtil.post, so each case label must
        // match its request path exactly; any other url falls to default and is ignored.
        switch (url){
            case "magic/sendsms":
                try {
                    // An error of "0" means success and needs no message; any other value shows
                    // the server's message. A null response or error field would throw here and
                    // land in the catch, which toasts and records the exception with
                    // saveCrashInfo2File.
                    if (!apiResponse.error.equals("0")) {
                        displayToast(apiResponse.message);
                    }

                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/passport/signup":

                // Dismissed before the result is checked, so the HUD closes on both success and
                // server error.
                ProgressHUD.dismiss();
                try {
                    // On success the screen closes and a toast confirms it; on a server error the
                    // screen stays open so the user can correct the input.
                    if (apiResponse.error.equals("0")) {
                        finish();
                        displayToast("注册成功");

                    } else {
                        displayToast(apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
            default:
                break;

        }
    }
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Shared by both requests: the HUD is dismissed even after a code request, which never
        // showed one, and the message passed in is shown as it is.
        ProgressHUD.dismiss();
        displayToast(msg);
    }
}
