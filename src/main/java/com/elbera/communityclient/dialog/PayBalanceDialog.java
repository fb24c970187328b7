/*
 * Shows a balance-payment prompt for one order. It displays the price and order id, takes a
 * password, and on the pay button posts amount, trade number and password as one JSON string in
 * the form field "data" to client/payment/paymoney. The global flag Global.isXQ, read at tap time,
 * picks which of two request methods sends it. Both methods hit the same endpoint with the same
 * payload, and the XQ path clears the flag again after any reply. A reply whose error is "0" calls
 * the caller's OnPayListener with onFinish(true) and closes the dialog; other replies show the
 * server message and leave the dialog open for another try.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ForgetPassWordActivity;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBalanceDialog extends Dialog implements View.OnClickListener {
    TextView mForgetPassTv, mPriceTv, mOrderidTv;
    Button mPayBtn, mCancleBtn;
    EditText mEditEt;
    OnPayListener payListener;
    /**
     * The trade number and price go into the request body; the order id is only displayed.
     */
    String trade_no;
    String js_price;
    String order_id;
    /**
     * Captured from the edit field on each pay tap and then read by whichever request method runs.
     */
    String password;
    Context context;
    /**
     * The constructor only stores arguments, and views are bound later in onCreate. The context
     * serves for toasts, for starting the password activity and as the request's HttpCycleContext,
     * so it must implement that interface or the casts in the request methods throw
     * ClassCastException.
     */
    public PayBalanceDialog(Context context, String order_id, String trade_no, String js_price, OnPayListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.trade_no = trade_no;
        this.js_price = js_price;
        this.payListener = listener;
        this.order_id = order_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_balance);
        initView();
    }

    private void initView() {
        mPayBtn = (Button) findViewById(R.id.pay_balance_pay);
        mCancleBtn = (Button) findViewById(R.id.pay_balance_cancle);
        mForgetPassTv = (TextView) findViewById(R.id.pay_balance_forgetpass);
        mPriceTv = (TextView) findViewById(R.id.pay_balance_price);
        mOrderidTv = (TextView) findViewById(R.id.pay_balance_orderid);
        mEditEt = (EditText) findViewById(R.id.pay_balance_edit);

        // The price is shown exactly as passed in, after a currency sign, with no number
        // formatting.
        mPriceTv.setText("¥" + js_price);
        mOrderidTv.setText("订单号：" + order_id);
        mPayBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        mForgetPassTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_balance_forgetpass:
                Intent i = new Intent();
                i.setClass(context, ForgetPassWordActivity.class);
                context.startActivity(i);
                break;
            case R.id.pay_balance_cancle:
                this.dismiss();
                break;
            case R.id.pay_balance_pay:
                // If the field is empty as Utils.isEmpty judges it, a toast is shown and nothing
                // is sent.
                password = mEditEt.getText().toString();
                if (Utils.isEmpty(password)) {
                    Toast.makeText(context, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag is read per tap, so a value set elsewhere after the dialog opened still
                // takes effect.
                if (Global.isXQ) {
                    requestPayForXQ();
                } else {
                    requestPay();
                }
                break;
        }
    }

    private void requestPay() {
        RequestParams params = new RequestParams((HttpCycleContext) context);
        JSONObject obj = new JSONObject();
        try {
            obj.put("amount", js_price);
            obj.put("trade_no", trade_no);
            obj.put("passwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        // The server receives the JSON as text inside a single multipart form field rather than as
        // a JSON body.
        params.addFormDataPart("data", str);
        // Every callback path below dismisses this overlay before doing anything else.
        ProgressHUD.showLoadingMessage(context, "请稍等", false);
        HttpUtil.post("client/payment/paymoney", params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                try {
                    // "0" is the only success code. A null error field throws here and lands in
                    // the catch below, as does any exception from the listener.
                    if (apiResponse.error.equals("0")) {
                        payListener.onFinish(true);
                        PayBalanceDialog.this.dismiss();
                    } else {
                        Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
            }

            // The other typed HttpOperation overloads take no action for this request.
            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                // A failure only removes the overlay: no message is shown and the dialog stays
                // open with the typed password.
                ProgressHUD.dismiss();
            }
        });
    }

    /**
     * This sends the same request as requestPay but has no try/catch in the success handler. It
     * also resets Global.isXQ to false on success, on an error reply and on failure, so a later
     * payment goes through requestPay unless the flag is set again.
     */
    private void requestPayForXQ() {
        RequestParams params = new RequestParams((HttpCycleContext) context);
        JSONObject obj = new JSONObject();
        try {
            obj.put("amount", js_price);
            obj.put("trade_no", trade_no);
            obj.put("passwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        params.addFormDataPart("data", str);
        ProgressHUD.showLoadingMessage(context, "请稍等", false);
        HttpUtil.post("client/payment/paymoney", params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    payListener.onFinish(true);
                    Global.isXQ = false;
                    PayBalanceDialog.this.dismiss();
                } else {
                    Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                    Global.isXQ = false;
                }
            }

            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                ProgressHUD.dismiss();
                Global.isXQ = false;
            }
        });
    }

    /**
     * The dialog only ever calls onFinish with true, and only after a successful reply.
     */
    public interface OnPayListener {
        public void onFinish(boolean hasPaid);
    }
}
