/*
 * Lets the user pick one of three ways to pay a bill and starts the chosen payment. The first two
 * options call the inherited pay method with the bill id as the order id, the total parsed as a
 * float, and pay type 4 or 5. The third option posts a balance payment request to
 * client/payment/yzbill and, on success, confirms it through PayBalanceDialog. The radio buttons'
 * own listeners keep them mutually exclusive and record the choice in code, which onClick reads. A
 * confirmed balance payment closes this screen and opens XiaoQuPaymentActivity.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.WaiMaiPay;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式
 */

public class BillPaymentActivity extends PayActivity implements View.OnClickListener{
    private ImageView title_back;
    private TextView title_name;
    private TextView bill_rate;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private Button commit;
    /**
     * Defaults to -1 when the bill_id extra is missing.
     */
    int bill_id;
    String order_id;
    /**
     * The selected method: 0, 1 or 2 for radio1, radio2 or radio3. It starts at 0, so pressing
     * commit with no button checked takes the first option.
     */
    int code;
    /**
     * The total as text from the previous screen. It must parse as a float for the first two
     * options, for example "88.00" gives 88.0f.
     */
    String billrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment);
        initView();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        bill_rate = (TextView) findViewById(R.id.bill_rate);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        commit = (Button) findViewById(R.id.commit);
        // Each button is unchecked by the other buttons' listeners rather than by a RadioGroup.
        // Only the checked transition acts, so the false callbacks caused by unchecking are
        // ignored.
        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radio2.setChecked(false);
                    radio3.setChecked(false);
                    code=0;
                }
            }
        });
        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radio1.setChecked(false);
                    radio3.setChecked(false);
                    code=1;
                }
            }
        });
        radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    radio2.setChecked(false);
                    radio1.setChecked(false);
                    code=2;
                }
            }
        });
        // Both extras come from the pay button on BillDatailsActivity.
        bill_id = getIntent().getIntExtra("bill_id",-1);
        billrate = getIntent().getStringExtra("bill_rate");
        // The numeric bill id doubles as the order id for the inherited pay call, for example 15
        // becomes "15".
        order_id = String.valueOf(bill_id);
        title_name.setText("缴费");
        // Shows the total with a yuan sign in front, for example "¥ 88.00".
        bill_rate.setText("¥ "+billrate);
        title_back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    /**
     * Wraps the inherited pay with this screen's order id; tmoney is the amount and paytype is the
     * channel code chosen in onClick.
     */
    private void Pay(final float tmoney,int paytype) {
        pay(order_id, tmoney, paytype, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean isSuccess) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.commit:
               // Code 0 maps to pay type 4 and code 1 to pay type 5; code 2 pays from the balance
               // through the server instead.
               if(code==0){
                   Pay(Float.parseFloat(billrate),4);
               }
                else if(code==1){
                   Pay(Float.parseFloat(billrate),5);
               }
                else if(code==2){
                   requestNum();
               }
                break;
        }
    }

    /*
    用余额支付
     */
    private void requestNum(){
        RequestParams params = new RequestParams(this);
        JSONObject json = new JSONObject();
        try {
            // The balance request sends the numeric bill id, not the string order_id, together
            // with the method tag money.
            json.put("order_id", bill_id);
            json.put("code" ,"money");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonstring = json.toString();
        params.addFormDataPart("data", jsonstring);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post("client/payment/yzbill", params, this);
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        // Super runs first, then the loading dialog is closed for any endpoint before the reply is
        // routed by path.
        super.onSuccesOperation(url, response);
        ProgressHUD.dismiss();
        switch (url) {
            case "client/payment/yzbill":
                ProgressHUD.dismiss();
                try {
                    if (response.error.equals("0")) {
                        // A static flag on Global, set before the confirmation dialog is built.
                        Global.isXQ=true;
                        // The dialog receives the server's order_id and trade_no plus the
                        // displayed total string.
                        PayBalanceDialog dialog = new PayBalanceDialog(this, response.data.order_id, response.data.trade_no,billrate,
                                new PayBalanceDialog.OnPayListener() {

                        @Override
                        public void onFinish(boolean isSuccess) {
                            if (isSuccess) {
                                ToastUtil.show(BillPaymentActivity.this, "余额支付成功");
                                // This screen finishes before the next one starts, so going back
                                // from XiaoQuPaymentActivity does not return here.
                                BillPaymentActivity.this.finish();
                                Intent i = new Intent(BillPaymentActivity.this,XiaoQuPaymentActivity.class);
                                   startActivity(i);
                                    }
                                }
                            });
                            dialog.show();
                        } else {
                            // Error replies are shown in a dialog with the server message.
                            Utils.tipDialog(this, response.message);
                        }
                    } catch (Exception e) {
                        // Exceptions while reading the reply are reported with a generic toast and
                        // written to the crash log.
                        Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                        Utils.saveCrashInfo2File(e);
                    }
                break;
        }
    }
    @Override
    public void onFailureOperation(String url, String error, int errorCode) {
        super.onFailureOperation(url, error, errorCode);
        ProgressHUD.dismiss();
        // The same fixed message is shown for every failure, whatever the error code.
        ToastUtil.show(this, "哎呀。。服务器出了点问题");
    }
}
