/*
 * Recharges the account balance by loading recharge packages from client/payment/package2 into a
 * grid. The user picks a package or a custom amount, plus a payment method, then pays. Selection
 * state is held in amount (the chosen value as a string) and paySelect (the row index in the
 * payment list). The first two methods go through the inherited pay with type 8 or 9. Balance
 * payment first posts to client/payment/coin, then opens a PayBalanceDialog with the returned
 * trade number. A success on either route opens WebFirstActivity with the backurl extra and closes
 * this screen.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.CoinAdapter;
import com.elbera.communityclient.adapter.OrderPayAdapter;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.WaiMaiPay;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinActivity extends PayActivity implements View.OnClickListener {
    ImageView mBackIv;
    TextView mCoinTv;
    GridViewForScrollView gridview;
    List<Data> items;
    String amount;
    String backurl;
    String coin;
    CoinAdapter coinAdapter;
    NoScrollListView mListView;
    /**
     * imags and infos are parallel arrays, and a row's index in them is the value stored in
     * paySelect.
     */
    int[] imags = {R.mipmap.icon_zhifubao, R.mipmap.icon_wechat, R.mipmap.icon_pay_balance};
    String[] infos = {"支付宝","微信","余额"};
    OrderPayAdapter orderPayAdapter;
    Button mPayBtn;
    /**
     * Starts at 0 to match the row checked by setItemChecked(0, true) in initView.
     */
    private int paySelect = 0;
    private int chongSelect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        // The launching Intent must carry extras. coin is the text shown in mCoinTv, and backurl
        // is the page opened after a successful payment.
        coin = getIntent().getExtras().getString("coin");
        backurl = getIntent().getExtras().getString("backurl");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView)findViewById(R.id.title_back);
        mTitleName = (TextView)findViewById(R.id.title_name);
        mCoinTv = (TextView)findViewById(R.id.coin_tv);
        gridview = (GridViewForScrollView)findViewById(R.id.gridview);
        mListView = (NoScrollListView)findViewById(R.id.pay_listview);
        mPayBtn = (Button)findViewById(R.id.order_pay_btn);
        mTitleName.setText("账户充值");
        mCoinTv.setText(coin);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        orderPayAdapter = new OrderPayAdapter(CoinActivity.this,infos,imags,1);
        mListView.setAdapter(orderPayAdapter);
        // Pre-checks the first payment row so the visible choice agrees with paySelect's default.
        mListView.setItemChecked(0,true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paySelect = position;
            }
        });
        coinAdapter = new CoinAdapter(CoinActivity.this);
        gridview.setAdapter(coinAdapter);
        // With this setting the grid itself is offered focus before any of its child cells.
        gridview.setDescendantFocusability(GridViewForScrollView.FOCUS_BEFORE_DESCENDANTS);
        mBackIv.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
    }



    @Override
    public void initData() {
        requestCoin();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped cell in the adapter and redraws the grid so the highlight
                // moves.
                coinAdapter.select_position = position;
                coinAdapter.notifyDataSetChanged();

                // the cell after the last package is the custom amount entry
                if(position == items.size()){
                    amount = null;
                    // The listener is installed anew on each tap of the custom cell, replacing any
                    // earlier one. For example, with 3 packages, positions 0–2 are packages and
                    // position 3 is the custom cell.
                    coinAdapter.setSelecteCoinListener(new CoinAdapter.OnSelecteCoinListener() {
                        @Override
                        public void selecteCoin(String coin) {
                            // For the custom cell, amount is cleared at the tap and only set when
                            // the adapter reports an entered value.
                            amount = coin;
                        }
                    });
                }else {
                    // A package cell's amount is its chong value, so tapping position 1 makes
                    // amount equal items.get(1).chong.
                    Data data = items.get(position);
                    amount = data.chong;
                }


            }
        });
    }

    /**
     * The package list comes back in onSuccesOperation under the same url, where it fills the
     * adapter and the default amount.
     */
    private void requestCoin() {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post("client/payment/package2", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.order_pay_btn:
                // paySelect indexes infos/imags: 0 = 支付宝 (pay type 8), 1 = 微信 (pay type 9), 2 =
                // 余额. Until a package is tapped, amount is the first one's, shown selected.
                if(amount == null || amount.length() == 0){
                    Toast.makeText(CoinActivity.this,"请选择充值金额",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(paySelect == 0){
                    Pay(Float.parseFloat(amount),8);
                }else if(paySelect == 1){
                    Pay(Float.parseFloat(amount),9);
                }else if(paySelect == 2){
                    //余额支付
                    requestPayWay("client/payment/coin","money");
                }
                break;
        }
    }



    /**
     * Sends code and amount as one JSON string in the "data" form part. For example, code "money"
     * and amount "50" give data={"code":"money","amount":"50"}. The money parameter supplies the
     * code value, not the amount.
     */
    private void requestPayWay(String url, String money) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("code",money);
            object.put("amount",amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url,params,this);
    }


    /**
     * Delegates to the inherited pay with an empty first argument. Only a successful result leaves
     * the screen; a failure keeps it open so the user can retry.
     */
    private void Pay(float tmoney,int paytype) {
        pay("",tmoney,paytype, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                if(success){
                    Intent i = new Intent();
                    i.setClass(CoinActivity.this,WebFirstActivity.class);
                    i.putExtra("url",backurl);
                    startActivity(i);
                    finish();
                }

            }
        });

    }



    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/payment/package2":
                ProgressHUD.dismiss();
                // On success, the package list replaces the adapter's items. On failure, the
                // server message appears in a dialog and the grid keeps its previous contents.
                if(apiResponse.error.equals("0")){
                    items = apiResponse.data.items;
                    if (items.size() > 0) amount = items.get(0).chong;   // the package shown selected
                    coinAdapter.setItems(items);
                    coinAdapter.notifyDataSetChanged();
                }else{
                    Utils.tipDialog(CoinActivity.this,apiResponse.message);
                }
                break;
            case "client/payment/coin":
                ProgressHUD.dismiss();
                if(apiResponse.error.equals("0")){
                    // The dialog receives the server's trade_no and the current amount. Its
                    // success callback mirrors Pay's: a toast, then WebFirstActivity with backurl.
                    PayBalanceDialog payBalanceDialog = new PayBalanceDialog(CoinActivity.this,"",apiResponse.data.trade_no,amount, new PayBalanceDialog.OnPayListener() {
                        @Override
                        public void onFinish(boolean success) {
                            if(success){
                                Toast.makeText(CoinActivity.this,"余额支付成功",Toast.LENGTH_SHORT).show();
                                Intent i = new Intent();
                                i.setClass(CoinActivity.this,WebFirstActivity.class);
                                i.putExtra("url",backurl);
                                startActivity(i);
                                finish();
                            }
                        }
                    });
                    payBalanceDialog.show();
                }else{
                    Utils.tipDialog(CoinActivity.this,apiResponse.message);
                }
                break;
        }
    }
}
