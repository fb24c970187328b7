/*
 * Lets the user redeem a red-packet exchange code by posting it to
 * "client/member/hongbao/exchange". onClick trims the typed code and rejects an empty one with a
 * toast. Otherwise it calls request, which wraps the code as {"sn": code} in the "data" form part.
 * The reply arrives in onSuccesOperation, which toasts either success or the server's message. The
 * screen stays open after a successful exchange.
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

public class ExchangeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mTitleTv;
    private EditText mInputCodeEt;
    private Button mExChangeBtn;
    private String mInputCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mInputCodeEt = (EditText) findViewById(R.id.exchange_input_code);
        mExChangeBtn = (Button) findViewById(R.id.exchange_exchangebtn);

        mTitleTv.setText("兑换红包");

        mBackIv.setOnClickListener(this);
        mExChangeBtn.setOnClickListener(this);

    }

    /**
     * A JSONException on put is only printed, and the request is still sent with whatever the
     * object holds.
     */
    public void request(String url, String sn) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try{
            object.put("sn", sn);
        }catch (JSONException e){
            e.printStackTrace();
        }

        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the exchange URL is acted on; replies for any other URL pass through the base
        // handler and then fall out of this switch.
        switch (url) {
            case "client/member/hongbao/exchange":
                ProgressHUD.dismiss();
                try{
                    // An error code of "0" means the code was redeemed; any other value shows the
                    // server's message. A null error lands in the catch, which shows a generic
                    // toast and logs the exception to the crash file.
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,0).show();

                    Utils.saveCrashInfo2File(e);


                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.exchange_exchangebtn:
                // Surrounding spaces are trimmed, so input of only spaces counts as empty and is
                // never sent.
                mInputCode = mInputCodeEt.getText().toString().trim();
                if (Utils.isEmpty(mInputCode)) {
                    displayToast("兑换码为空!");
                } else {

                    request("client/member/hongbao/exchange", mInputCode);


                }

                break;

            default:
                break;
        }

    }
}
