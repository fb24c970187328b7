/*
 * Loads one property bill's details from client/xiaoqu/bill/detail, using the bill id passed in
 * the intent. It fills in the date, owner, house, management unit and each fee amount. Only for an
 * unpaid bill does it reveal the total and the pay button. Pressing pay hands the bill id and the
 * total string to BillPaymentActivity, which reads both. The total stored in bill_rate is the
 * state that links the network reply to that hand-off.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费账单页面详情
 */
public class BillDatailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_name;
    private TextView bill_date;
    private TextView name;
    private TextView payment_name;
    private TextView paymen_danwei;
    private TextView wuye_rate;
    private TextView water_rate;
    private TextView electricity_rate;
    private TextView gas_rate;
    private TextView car_rate;
    private TextView rate;
    private Button commit_bill;
    /**
     * Defaults to -1 when the intent has no billid extra; that value is still sent to the server
     * and forwarded to payment.
     */
    int billid;
    private RelativeLayout rate_rl;
    /**
     * Set only from an unpaid bill's total_price, so it stays null until such a reply arrives.
     */
    String bill_rate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_details);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        bill_date = (TextView) findViewById(R.id.bill_date);
        name = (TextView) findViewById(R.id.name);
        payment_name = (TextView) findViewById(R.id.payment_name);
        paymen_danwei = (TextView) findViewById(R.id.paymen_danwei);
        wuye_rate = (TextView) findViewById(R.id.wuye_rate);
        water_rate = (TextView) findViewById(R.id.water_rate);
        electricity_rate = (TextView) findViewById(R.id.electricity_rate);
        gas_rate = (TextView) findViewById(R.id.gas_rate);
        car_rate = (TextView) findViewById(R.id.car_rate);
        rate = (TextView) findViewById(R.id.rate);
        commit_bill = (Button) findViewById(R.id.commit_bill);
        rate_rl = (RelativeLayout) findViewById(R.id.rate_rl);

        title_name.setVisibility(View.VISIBLE);
        title_name.setText("账单详情");


        title_back.setOnClickListener(this);
        commit_bill.setOnClickListener(this);
        // initData sends the request with this value, so initView must run before it.
        billid = getIntent().getIntExtra("billid", -1);

    }

    @Override
    public void initData() {
        RequestData(billid);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.commit_bill:
                Intent intent = new Intent(this,BillPaymentActivity.class);
                // The keys differ from the one this screen reads: the payment screen reads bill_id
                // and bill_rate.
                intent.putExtra("bill_id",billid);
                intent.putExtra("bill_rate",bill_rate);
                startActivity(intent);
                break;
        }
    }

    //请求数据
    private void RequestData(int billid) {
        // The dialog is dismissed in both the success and the failure callbacks.
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        RequestParams params = new RequestParams();
        JSONObject json = new JSONObject();
        try {
            // The id is sent as a JSON number in the data form field, for example
            // data={"bill_id":15}.
            json.put("bill_id", billid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonstring = json.toString();
        params.addFormDataPart("data", jsonstring);
        HttpUtil.post("client/xiaoqu/bill/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        // Calls super first, then dismisses the loading dialog for any endpoint before filtering
        // by path.
        super.onSuccesOperation(url, response);
        ProgressHUD.dismiss();
        if (url.equals("client/xiaoqu/bill/detail")) {
            try {
                if (response.error.equals("0")) {
                    bill_date.setText(response.data.bill_title);
                    name.setText(response.data.yezhu_name);
                    payment_name.setText(response.data.yezhu_house);
                    paymen_danwei.setText(response.data.wuye_name);
                    // Each fee is shown as the server string with the yuan unit appended, for
                    // example "120.50" becomes "120.50元".
                    wuye_rate.setText(response.data.wuye_price + "元");
                    water_rate.setText(response.data.shui_price + "元");
                    electricity_rate.setText(response.data.dian_price + "元");
                    gas_rate.setText(response.data.ranqi_price + "元");
                    car_rate.setText(response.data.chewei_price + "元");
                    // Only pay_status "0" (unpaid, per the inline note) reveals the total and the
                    // pay button. Any other status leaves them as the layout set them and leaves
                    // bill_rate untouched.
                    if (response.data.pay_status.equals("0")) { //0未缴费
                        rate_rl.setVisibility(View.VISIBLE);
                        commit_bill.setVisibility(View.VISIBLE);
                        // The total is shown without the unit suffix used for the individual fees.
                        rate.setText(response.data.total_price);
                        bill_rate = response.data.total_price;
                    }

                } else {
                    ToastUtil.show(this, response.message);
                }
            } catch (Exception e) {
                // Exceptions while reading the reply, such as a null status field, are shown as a
                // generic toast and saved to the crash log.
                Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                Utils.saveCrashInfo2File(e);
            }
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
