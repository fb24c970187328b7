/*
 * Shows the phone-and-password sign-in screen and sends the login request. A tap on the login
 * button runs login(), which trims and checks the two fields and then calls requestLogin().
 * requestLogin() posts the credentials, the stored push registration id and the device id as one
 * JSON form field, and the reply returns to onSuccesOperation or onFailureOperation under the same
 * url string. On success, the user's details go to SharedPreferences and the session values go to
 * Global, two RefreshEvents are posted on the default EventBus, and the screen finishes. Other
 * taps open registration, SMS login or password reset, or send an auth request through IWXAPI.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements  View.OnClickListener {


    private ImageView mTitleBack;
    private TextView mTitleName;
    private Button mLogin;
    private TextView mTitleRight;
    private EditText mLoginMobileEt;
    private EditText mLoginPasswd;
    private TextView mForgetPasswd;
    private TextView mMessageLogin;
    /**
     * Static handle to the latest instance, set in initView; nothing in this class clears it, so
     * it still points here after the activity finishes.
     */
    public static LoginActivity instance = null;
    private String mPhoneNumber;
    private String mPassword;
    /**
     * Read from the "SettingData" preferences in initView, falling back to "0" when no id was
     * stored; sent as register_id.
     */
    String registrationID;
    private SharedPreferences sharedPreferences;

    private LinearLayout mWechatLogin;
    private IWXAPI msgApi;
    /**
     * Telephony device id, or null when reading it throws SecurityException; sent as open_id.
     */
    String DEVICE_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();


    }

    @Override
    protected void initView() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; without it the call throws, DEVICE_ID
        // stays null, and org.json's put with a null value leaves open_id out of the request.
        try {
            DEVICE_ID = tm.getDeviceId();
        } catch (SecurityException e) {
            DEVICE_ID = null;
        }

        sharedPreferences = getSharedPreferences("SettingData", MODE_PRIVATE);
        registrationID = sharedPreferences.getString("registrationID", "0");
        instance = this;
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);

        mTitleName.setText("登录");
        mTitleRight = (TextView) findViewById(R.id.title_right_name);


        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("注册");
        mTitleRight.setOnClickListener(this);

        mForgetPasswd = (TextView) findViewById(R.id.tv_forget_password);
        mForgetPasswd.setOnClickListener(this);

        mMessageLogin = (TextView) findViewById(R.id.tv_message_login);
        mMessageLogin.setOnClickListener(this);
        mLoginMobileEt = (EditText) findViewById(R.id.login_phonenumber);
        mLoginPasswd = (EditText) findViewById(R.id.login_password);
        mLogin = (Button) findViewById(R.id.login);
        mLogin.setOnClickListener(this);
        mWechatLogin = (LinearLayout) findViewById(R.id.login_wechat);
        mWechatLogin.setOnClickListener(this);
        // Created once here and reused by every tap on the login_wechat layout in onClick.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Checks in order and stops at the first failure: empty phone, a phone that
     * Utils.isMobileNumber rejects, then empty password. Each failure shows a short toast and
     * sends nothing. Because of the trim, a password made only of spaces counts as empty.
     */
    private void login() {
        mPhoneNumber = mLoginMobileEt.getText().toString().trim();
        mPassword = mLoginPasswd.getText().toString().trim();


        if (mPhoneNumber.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT)
                    .show();

        } else if (!Utils.isMobileNumber(mPhoneNumber)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT)
                    .show();

        } else if (mPassword.equals("")) {
            Toast.makeText(getApplicationContext(), "密码为空", Toast.LENGTH_SHORT)
                    .show();

        } else {
            requestLogin("client/member/passport/login", mPhoneNumber, mPassword);
        }

    }

    /**
     * Closes the loading dialog through the static ProgressHUD, the same call that the response
     * callbacks make.
     */
    public void dismess() {
        ProgressHUD.dismiss();

    }

    /**
     * Shows the loading dialog, then posts one form field "data" holding the JSON text, e.g.
     * {"mobile":"<phone>","passwd":"<pwd>","register_id":"0","open_id":"<id>"} when no
     * registration id is stored. The dialog stays up until a callback dismisses it.
     */
    private void requestLogin(String url, String phone, String password) {
        ProgressHUD.showLoadingMessage(this, "正在登录...", false);
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", phone);
            object.put("passwd", password);
            object.put("register_id", registrationID);
            Log.e("Loginxxxxxxxxxxx", registrationID);
            object.put("open_id", DEVICE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }


    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the branches that start another screen use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;

            case R.id.login:
                login();
                break;
            case R.id.tv_message_login:
                intent.setClass(this, MessageLoginActivity.class);
                intent.putExtra("title", "短信登录");
                startActivity(intent);
                // Unlike register and forgot-password, SMS login replaces this screen instead of
                // stacking on top of it.
                finish();
                break;
            case R.id.tv_forget_password:
                intent.setClass(this, ForgetPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.login_wechat:
                ProgressHUD.showLoadingMessage(this, "正在跳转...", false);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // The shared Global.WX_TAG already holds "Login" by the time sendReq runs.
                Global.WX_TAG = "Login";
                msgApi.sendReq(req);
                break;
            default:

                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {

            case "client/member/passport/login":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        displayToast("登录成功");
                        DataInfos data = apiResponse.data;

                        // A null apiResponse.data throws here and falls to the catch, which shows
                        // a toast and writes the exception to a file.
                        SharedPreferencesUtil.saveData(getContext(), "mobile", apiResponse.data.mobile);
                        SharedPreferencesUtil.saveData(getContext(), "nickname", apiResponse.data.nickname);

                        SharedPreferencesUtil.saveData(getContext(), "face", apiResponse.data.face);
                        SharedPreferencesUtil.saveData(getContext(), "token", apiResponse.data.token);

                        // Global holds the session in memory for the running process; in this
                        // class, isUse is set to true only on this path.
                        Global.token = apiResponse.data.token;
                        Global.tags = data.tags;
                        Global.uid = data.uid;
                        Global.isUse = true;

                        // Both events are posted before finish(), so subscribers are told while
                        // this screen is still closing.
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        EventBus.getDefault().post(new RefreshEvent("jpsh"));
                        finish();
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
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
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        if (code == 1003) {
            Utils.tipDialog(this, "网络可能异常,请检查网络");
        } else if (code == 1001) {
            Utils.tipDialog(this, "服务器繁忙");
        } else if (code == 1004) {
            Utils.tipDialog(this, "服务器繁忙");
        }

    }


    // The login screen closes itself whenever it leaves the foreground.
    @Override
    protected void onPause() {
        finish();
        super.onPause();
    }
}
