/*
 * Resets a forgotten password using the phone number and an SMS code. The code button runs
 * sendVerifyCode, which checks the phone, starts the TimeCount tied to that button and posts the
 * number to "magic/sendsms". The confirm button runs forgetPasswd, which checks phone, code and
 * both password fields in turn, stopping at the first failure. It then posts mobile, sms_code and
 * new_passwd to "client/member/passport/forgot". onSuccesOperation acts only on the reset reply,
 * while onFailureOperation dismisses the HUD and toasts the message for any request.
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

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {



	private ImageView mBack;
	private TextView mTitleName;
	private EditText mUserPhoneEt;
	private EditText mVerifyCodeEt;
	private EditText mPassWdEt;
	private EditText mRepassWdEt;
	private Button mObtainCodeBtn;
	private Button mConfirmBtn;
	private TimeCount time;
	private String mUserPwd;
	private String mReUserPwd;
	private String mPhone;
	private String mCode;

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
		mTitleName.setText("找回密码");
		mUserPhoneEt = (EditText) findViewById(R.id.user_phone);
		mVerifyCodeEt = (EditText) findViewById(R.id.et_verifynumber);
		mPassWdEt = (EditText) findViewById(R.id.user_pwd);
		mRepassWdEt = (EditText) findViewById(R.id.user_re_pwd);
		mObtainCodeBtn = (Button) findViewById(R.id.code_btn);
		mObtainCodeBtn.setOnClickListener(this);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);
		// Built with 45000, 1000 and the code button; it is started only in sendVerifyCode, after
		// the phone number passes both checks.
		time = new TimeCount(45000, 1000, mObtainCodeBtn, this);
	}

	public void forgetPasswd() {

		mPhone = mUserPhoneEt.getText().toString().trim();
		mUserPwd = mPassWdEt.getText().toString().trim();
		mReUserPwd = mRepassWdEt.getText().toString().trim();
		mCode = mVerifyCodeEt.getText().toString().trim();

		// The first failing check returns with a toast. For example, a valid phone and code with
		// password "12345" stops at the length check, since 5 < 6, before the two passwords are
		// compared.
		if (mPhone.equals("")) {
			Toast.makeText(getApplicationContext(), "手机号为空!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Utils.isMobileNumber(mPhone)) {
			Toast.makeText(getApplicationContext(), "手机号长度为11位!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (Utils.isEmpty(mCode)) {
			displayToast("验证码不能为空!");
			return;
		}

		// Length is measured after trim, so leading or trailing spaces do not count toward the six
		// characters.
		if (mUserPwd.length() < 6) {
			displayToast("密码不少于6位!");
			return;
		}

		if (!mReUserPwd.equals(mUserPwd)) {
			displayToast("两次输入的密码不一致!");
			return;
		}

		// 找回密码
		request("client/member/passport/forgot", mPhone, mCode, mUserPwd);

	}

	private void request(String url, String mobile, String sms_code,
			String new_passwd){
		// Shown before the request is built; it is dismissed by onSuccesOperation for the forgot
		// URL or by onFailureOperation.
		ProgressHUD.showLoadingMessage(this, "请稍等...", false);

		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try{
			obj.put("mobile", mobile);
			obj.put("sms_code", sms_code);
			obj.put("new_passwd", new_passwd);
		}catch (JSONException e){
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		HttpUtil.post(url, params, this);
	}
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse){
		// The base onSuccesOperation is not called here. A sendsms reply falls into default, so a
		// successfully sent code produces no message.
		switch (url){

			case "client/member/passport/forgot":
				ProgressHUD.dismiss();
				try {
					if (apiResponse.error.equals("0")) {
						displayToast("找回密码成功");
						finish();
					} else {
						displayToast(apiResponse.message);
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.程序出现了异常, 0).show();

					Utils.saveCrashInfo2File(e);

				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		// Applies to both requests, so a failed SMS send also shows the server's message; a
		// countdown that has already started is not stopped here.
		ProgressHUD.dismiss();
		displayToast(msg);
	}
	private void sendVerifyCode() {

		// This local variable shadows the mPhone field, so the field keeps the value from the last
		// reset attempt.
		String mPhone = mUserPhoneEt.getText().toString().trim();

		if (mPhone.equals("")) {

			Toast.makeText(getApplicationContext(), "手机号为空!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isMobileNumber(mPhone)) {
			Toast.makeText(getApplicationContext(), "手机号长度为11位!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before the SMS request is sent, whatever that request's outcome.
		time.start();

		sendSMS("magic/sendsms", mPhone);

	}

	public  void sendSMS (String url, String mPhoneNumber ){

		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try{
			obj.put("mobile", mPhoneNumber);

		}catch (JSONException e){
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
		case R.id.code_btn:
			sendVerifyCode();
			break;

		case R.id.confirm:

			forgetPasswd();
			break;


		default:
			break;
		}

	}

}
