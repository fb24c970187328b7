/*
 * Sets up an online top-up screen with two single-choice lists: top-up packages loaded from the
 * server and a payment method with two fixed rows. initData posts "client/payment/package", and
 * the reply fills items and the package list. Each row click only records its index in
 * selectedMoney or selectedPay. The button reads those indexes, sends "client/payment/money" with
 * the amount and a pay code, and the reply is handed to WaiMaiPay. The paycode field links the
 * click to the later reply, so a money reply is only handled correctly after a button click has
 * set it.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.OrderPayAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.WaiMaiPay;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollListView recharge_listView;
    private NoScrollListView recway_listView;
    private TextView title_text;
    private ImageView title_back;
    private OrderPayAdapter rechargeAdapter;
    private OrderPayAdapter orderPayAdapter;
    /**
     * Parallel arrays for the method list: index 0 is the "alipay" row and index 1 the "wxpay"
     * row, matching the selectedPay mapping in onClick, so reordering one array means reordering
     * all three and that mapping.
     */
    private int[] icons = {R.mipmap.icon_zhifubao, R.mipmap.icon_wechat};
    String[] titles = new String[]{"支付宝", "微信支付"};
    String[] tips = new String[]{"推荐已安装支付宝客户端的用户使用", "推荐已安装微信客户端的用户使用"};
    private Button button;
    /**
     * Set in onClick just before requestPay; paycode is read again when the "client/payment/money"
     * reply arrives to choose the WaiMaiPay call.
     */
    private float payamount;
    private String paycode;
    /**
     * Both start at 0 to match the setItemChecked(0, true) calls, so pressing the button without
     * touching a list uses the first row of each.
     */
    private int selectedMoney =0;
    private int selectedPay = 0;

    /**
     * Empty until the package reply arrives, then replaced by the server list; the guard in
     * onClick depends on this.
     */
    private List<Data> items =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText("在线充值");
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        /**
         * 充值金额listview
         */
        recharge_listView = (NoScrollListView) findViewById(R.id.recharge_listview);
        recharge_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        rechargeAdapter = new OrderPayAdapter(this, 3);
        recharge_listView.setAdapter(rechargeAdapter);
        // Pre-checks row 0 so the shown selection agrees with the default selectedMoney of 0.
        recharge_listView.setItemChecked(0, true);
        /**
         * 充值方式listview
         */
        recway_listView = (NoScrollListView) findViewById(R.id.recway_listview);
        recway_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        orderPayAdapter = new OrderPayAdapter(this, titles, icons, 2);
        orderPayAdapter.setData(tips);
        recway_listView.setAdapter(orderPayAdapter);
        recway_listView.setItemChecked(0, true);

        recharge_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is later used directly as an index into items, so rows must stay in
                // the same order as items.
                selectedMoney = position;
            }
        });

        recway_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPay = position;
            }
        });

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Only the package list is requested here; its reply is handled in onSuccesOperation.
        request("client/payment/package");
    }

    /**
     * Sends no data part; the loading dialog is closed by either the success or the failure
     * handler.
     */
    public void request(String url) {
        RequestParams params = new RequestParams(this);
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * 充值支付请求
     *
     */

    private void requestPay(String api, float amount, String code) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("amount", amount);
            obj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        params.addFormDataPart("data", str);
        ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The base handler runs first for every url before the switch below.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/payment/package":
                ProgressHUD.dismiss();
                try {
                    // For the package list a non-"0" error shows nothing and the list stays as it
                    // was; for payment it shows the server message instead.
                    if (apiResponse.error.equals("0")) {
                        items = apiResponse.data.items;
                        // The adapter gets the same list that onClick indexes, so the row index
                        // and items index stay aligned.
                        rechargeAdapter.setItems(items);
                        rechargeAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
            case "client/payment/money":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        DataInfos dataInfos = apiResponse.data;
                        WaiMaiPay pay = null;
                        // Only "alipay" goes to isAlipay; any other code, including "wxpay", goes
                        // to isWechat. If no click has set paycode, the equals call throws and the
                        // catch below reports it. Both listeners are empty, so the screen does
                        // nothing when payment finishes.
                        if (paycode.equals("alipay")) {
                            pay = new WaiMaiPay(this, new WaiMaiPay.OnPayListener() {
                                @Override
                                public void onFinish(boolean status) {

                                }
                            });
                            pay.isAlipay(dataInfos);

                        } else {
                            pay = new WaiMaiPay(this, new WaiMaiPay.OnPayListener() {
                                @Override
                                public void onFinish(boolean status) {

                                }
                            });
                            pay.isWechat(dataInfos);
                        }
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String error, int errorCode) {
        super.onFailureOperation(url, error, errorCode);
        // Closes the dialog opened by either request, whichever one failed.
        ProgressHUD.dismiss();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.button:
                // Nothing is sent if the package list has not loaded yet or has fewer rows than
                // selectedMoney; "chong" must parse as a float.
                if (selectedMoney >= items.size()) {
                    break;
                }
                payamount = Float.parseFloat(items.get(selectedMoney).chong);
                // The method list has two rows, so selectedPay is 0 or 1; any other value would
                // keep the previous paycode.
                if(selectedPay==0){
                    paycode = "alipay";
                }else if(selectedPay==1){
                    paycode = "wxpay";
                }
                requestPay("client/payment/money",payamount,paycode);
                break;
        }
    }
}
