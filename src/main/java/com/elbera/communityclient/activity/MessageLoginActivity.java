/*
 * Handles phone-and-SMS-code login, or binding that phone to a WeChat account, with the mode
 * picked by the "title" extra ("短信登录" or "微信绑定"). initView wires the views and initData reads the
 * device ID, push registration ID and WeChat extras, and in bind mode starts a two-step WeChat
 * profile fetch that fills nickname and headimgurl. The code button validates the phone, starts a
 * countdown and posts an SMS request, and the login button validates and posts either a login or a
 * wxbind request. Replies come back through onSuccesOperation keyed by URL path, which saves the
 * returned profile and token to preferences and Global, then finishes or opens MainActivity.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.TimeCount;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.WechatModel;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleName;
    private ImageView mBack;
    private Button mComfirmBtn;
    private EditText mUserMobileEt;
    private String mUserMobile;
    private String mVerifyNum;
    /**
     * 手机号获取短信验证码
     */
    EditText mUserNameEt,mVerifyNumberEt;
    private EditText mVerficodeEt;
    Button mCodeBtn;
    Button mLoginBtn;
    private TimeCount time;
    private RelativeLayout mPhoneLoginRl;
    /**
     * Set by login() just before a request, and read again by requestBindWechat, so a bind always
     * sends the values that passed login's checks.
     */
    private String phone, verifyNumber;
    private SharedPreferences sharedPreferences;
    /**
     * nickname and headimgurl are set only by the requestUserInfo callback, so they stay null
     * until both WeChat calls have succeeded.
     */
    private String nickname;
    private String openid;
    private String unionid;
    private String headimgurl;
    private String refresh_token;
    private Button mObtainBtn;
    private String title;
    Intent intent;
    /**
     * registrationID falls back to "0" when the preference is absent, and DEVICE_ID comes from
     * TelephonyManager; both are sent with the login request.
     */
    String registrationID,DEVICE_ID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_login);
        intent=getIntent();
        // The "title" extra fixes the mode for the whole screen; later code compares it against
        // the exact literals "短信登录" and "微信绑定".
        title = intent.getExtras().getString("title");
        initView();
      onCrash();
    }

    @Override
    protected void initView() {
        mBack= (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName= (TextView) findViewById(R.id.title_name);
        mUserMobileEt = (EditText) findViewById(R.id.user_phone);
        mVerficodeEt = (EditText) findViewById(R.id.login_verifynumber);
        time = new TimeCount(45 * 1000, 1000, mObtainBtn,this);
        mObtainBtn = (Button) findViewById(R.id.code);
        mObtainBtn.setOnClickListener(this);
        mPhoneLoginRl = (RelativeLayout) findViewById(R.id.rl_phone_login);
        mUserNameEt = (EditText) findViewById(R.id.user_phone);
        mVerifyNumberEt = (EditText) findViewById(R.id.login_verifynumber);
        mCodeBtn = (Button) findViewById(R.id.code);
        mLoginBtn = (Button) findViewById(R.id.login);
        mPhoneLoginRl.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        DEVICE_ID=tm.getDeviceId();
        // The "SettingData" preference file is read in private mode, and the registration ID sent
        // with the login request comes from it.
        sharedPreferences= getSharedPreferences("SettingData",
                MODE_PRIVATE);
        registrationID=sharedPreferences.getString("registrationID","0");
        /**
         * 获取微信传过来的授权信息
         */
        if (title.equals("微信绑定")){
           openid=intent.getExtras().getString("openid");
           refresh_token=intent.getExtras().getString("refresh_token");
           unionid=intent.getExtras().getString("unionid");
            requestRefresWechat(refresh_token);
        }
        //创建倒计时
        time = new TimeCount(60000, 1000, mCodeBtn,this);
        // Any title other than "短信登录" gets the bind heading.
        if (title.equals("短信登录")){
            mTitleName.setText("立即登录");
        }else {
            mTitleName.setText("绑定微信");
        }

    }
    /**
     * All fields go as one JSON string in a single "data" form part, with the device ID under
     * "open_id". The url also serves as the key matched in onSuccesOperation, and the loading HUD
     * shown here is closed in the login branch there or in onFailureOperation.
     */
    public void requestMessageLogin(String url,String mobile,String code){
       RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("mobile",mobile);
            object.put("sms_code",code);
            object.put("register_id",registrationID);
            object.put("open_id",DEVICE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        ProgressHUD.showLoadingMessage(this,"请稍等...",false);
        HttpUtil.post(url,params,this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.login:
                login();
                break;
            case R.id.code:
                sendVerifyCode();
                break;
            // Switching to LoginActivity also finishes this screen, so going back does not return
            // here.
            case R.id.rl_phone_login:
                Intent intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Checks run in order (empty phone, then format via Utils.isMobileNumber, then empty code) and
     * only the first failure is toasted. The title then decides between a login request and a bind
     * request.
     */
    private void login() {
        phone = mUserNameEt.getText().toString().trim();
        verifyNumber = mVerifyNumberEt.getText().toString().trim();
        if (phone.equals("")) {
            Toast.makeText(this, "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(phone)) {
            Toast.makeText(this, "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        }else if (verifyNumber.equals("")) {
            Toast.makeText(this, "验证码为空!", Toast.LENGTH_SHORT).show();
        }else if(title.equals("短信登录")){
            requestMessageLogin("client/member/passport/login",phone,verifyNumber);
        }else {
            // The button is relabelled before the bind request is sent, and the label stays after
            // the reply.
            mLoginBtn.setText("绑定微信");
            requestBindWechat(openid);
        }
    }
    /**
     * Combines the phone and code saved by login() with the WeChat identifiers and profile fields;
     * any that were not yet fetched are put as null.
     */
    private void requestBindWechat(String openid) {
        RequestParams params=new RequestParams(this);
        JSONObject obj=new JSONObject();
        try {
            obj.put("mobile",phone);
            obj.put("sms_code",verifyNumber);
            obj.put("wx_openid",openid);
            obj.put("wx_unionid",unionid);
            obj.put("wx_nickname",nickname);
            obj.put("wx_headimgurl",headimgurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post("client/member/passport/wxbind",params,this);
    }

    /**
     * The countdown starts before the SMS request is posted, so it runs whether or not the request
     * later succeeds.
     */
    private void sendVerifyCode() {
        String mPhone = mUserNameEt.getText().toString().trim();
        if (mPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号为空!", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNumber(mPhone)) {
            Toast.makeText(getApplicationContext(), "手机号长度为11位!", Toast.LENGTH_SHORT).show();
        } else {
            time.start();
            sendSMS("magic/sendsms",mPhone);
        }
    }
    /**
     * The request body is {"mobile": number} wrapped in the "data" form part, and the same url
     * string is the key onSuccesOperation switches on.
     */
    public void sendSMS(String url, String mPhoneNumber) {
        RequestParams params=new RequestParams(this);
        JSONObject obj=new JSONObject();
        try {
            obj.put("mobile",mPhoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(url,params,this);

    }
    /**
     * Cases must match the exact path strings passed to HttpUtil.post. In every case an exception
     * while reading the response (for example a null error field) shows a generic toast and is
     * written to a crash file instead of propagating.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url){
            // Error code "0" counts as success and gives no feedback here; any other code shows
            // the server message.
            case "magic/sendsms":
                try {
                    if (!apiResponse.error.equals("0")){
                        displayToast(apiResponse.message);
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // On "0" the profile and token are saved, "wxbind" is set to "wxlogin", and openid and
            // unionid are kept. Global flags are set, then MainActivity opens and this screen
            // finishes. Other codes take no action in this branch.
            case "client/member/passport/wxbind":
                try {
                    if (apiResponse.error.equals("0")){
                        DataInfos data=apiResponse.data;
                        SharedPreferencesUtil.saveData(getContext(), "mobile",apiResponse.data.mobile);
                        SharedPreferencesUtil.saveData(getContext(), "nickname",apiResponse.data.nickname);
                        SharedPreferencesUtil.saveData(getContext(), "face",apiResponse.data.face);
                        SharedPreferencesUtil.saveData(getContext(), "token",apiResponse.data.token);
                        SharedPreferencesUtil.saveData(getContext(),"wxbind", "wxlogin");
                        SharedPreferencesUtil.saveData(getContext(), "openid",openid);
                        SharedPreferencesUtil.saveData(getContext(), "unionid",unionid);
                        Global.token = apiResponse.data.token;
                        Global.isHongBao=true;
                        Global.wx_type="1";
                        Intent intent=new Intent();
                        intent.setClass(this,MainActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // The HUD is dismissed first so it closes for both success and error replies.
            case "client/member/passport/login":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")){
                        Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        // "order_pay_refresh" is posted before the profile is saved, while "jpsh"
                        // is posted after Global.tags and Global.uid are set, so only subscribers
                        // to the second can rely on those values.
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        DataInfos data=apiResponse.data;
                        SharedPreferencesUtil.saveData(getContext(), "mobile",apiResponse.data.mobile);
                        SharedPreferencesUtil.saveData(getContext(), "nickname",apiResponse.data.nickname);
                        SharedPreferencesUtil.saveData(getContext(), "face",apiResponse.data.face);
                        SharedPreferencesUtil.saveData(getContext(), "token",apiResponse.data.token);
                        Global.token = apiResponse.data.token;
                        Global.tags=data.tags;
                        Global.uid=data.uid;
                        EventBus.getDefault().post(new RefreshEvent("jpsh"));
                        this.finish();
                    }else {
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Dismissing here closes the loading HUD for a failure on any url, including ones that
        // never showed it.
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();

    }
    /**
     * Exchanges the refresh token for an access token, passing the literal grant type
     * "refresh_token", and on success chains straight into requestUserInfo. On failure nothing
     * happens, so the profile fields stay unset.
     */
    private void requestRefresWechat(String refresh_token) {
        WechatModel.apiService().requestRefresWechat("YOUR_WECHAT_APP_ID", "refresh_token", refresh_token, new Callback<WechatRepo>() {
            @Override
            public void success(WechatRepo wechatRepo,Response response) {
                String access_token = wechatRepo.access_token;
                requestUserInfo(access_token);
            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    /**
     * 获取微信用户信息
     */
    private void requestUserInfo(String access_token) {
        // Both callbacks run asynchronously, so a bind sent before this one succeeds carries null
        // nickname and headimgurl.
        WechatModel.apiService().requestUserInfo(access_token, openid, new Callback<WechatRepo>() {
            @Override
            public void success(WechatRepo wechatRepo, Response response) {
                headimgurl = wechatRepo.headimgurl;
                nickname = wechatRepo.nickname;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

}
