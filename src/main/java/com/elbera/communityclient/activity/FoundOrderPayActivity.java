/*
 * Collects payment for one order whose id, price and dateline arrive as extras, and counts down a
 * 30-minute window measured from dateline. The user picks Alipay, WeChat or account balance. The
 * first two go through the inherited pay method with type 1 or 2. Balance first asks the server
 * for a trade through requestPayment, then completes it in a PayBalanceDialog. Each successful
 * path opens FoundOrderDetailActivity for the order and finishes this screen, with WeChat success
 * arriving as a RefreshEvent; Global.Tag decides where the back actions lead.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;
import cn.iwgang.countdownview.CountdownView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.WaiMaiPay;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundOrderPayActivity extends PayActivity implements View.OnClickListener {

    ImageView titleBack;
    TextView titleName;
    TextView orderId;
    TextView totalMoney;
    LinearLayout aliPayLayout;
    LinearLayout wechatPayLayout;
    LinearLayout moneyPayLayout;
    Button confirmPayBtn;
    ImageView alipayImg;
    ImageView wechatpayImg;
    ImageView moneypayImg;

    String order_id;
    /**
     * Holds the chosen method: alipay (the default set in initView), wxpay or money. On confirm,
     * any value other than the first two is paid from the balance.
     */
    String paycode;
    float tmoney;
    CountdownView countdown;
    /**
     * Seconds left in the payment window, computed once in initView.
     */
    long time;
    String dateline;
    String totalprice;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_order_pay);
        // The extras must hold order_id, dateline and totalprice, and dateline must parse as a
        // long, or initView throws.
        order_id = getIntent().getExtras().getString("order_id");
        dateline=getIntent().getExtras().getString("dateline");
        totalprice=getIntent().getExtras().getString("totalprice");
        initView();
    }

    @Override
    protected void initView() {
        countdown = (CountdownView) findViewById(R.id.countdown);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        orderId = (TextView) findViewById(R.id.order_id);
        totalMoney = (TextView) findViewById(R.id.total_money);
        aliPayLayout = (LinearLayout) findViewById(R.id.ali_pay_layout);
        moneyPayLayout = (LinearLayout) findViewById(R.id.money_pay_layout);
        wechatPayLayout = (LinearLayout) findViewById(R.id.wechat_pay_layout);
        confirmPayBtn = (Button) findViewById(R.id.confirm_pay_btn);
        alipayImg = (ImageView) findViewById(R.id.alipay_img);
        wechatpayImg = (ImageView) findViewById(R.id.wechatpay_img);
        moneypayImg = (ImageView) findViewById(R.id.moneypay_img);
        // dateline is treated as epoch seconds, so remaining = dateline + 1800 - now. For example,
        // a dateline of 1000 and a current time of 1600 give 1200 seconds, started below as
        // 1,200,000 ms.
        time = Long.parseLong(dateline) + 30 * 60 - (System.currentTimeMillis() / 1000);
        titleName.setText("确认支付");
        // The price string is shown after the currency sign, formatted with the pattern #.##.
        totalMoney.setText(getString(R.string.¥) + Utils.setFormat("#.##", ""+totalprice));
        paycode = "alipay";
        orderId.setText(order_id);
        countdown.start(time * 1000);
        countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                // Reaching zero only shows a toast; the payment options stay usable.
                Toast.makeText(FoundOrderPayActivity.this, "该订单已取消", 0).show();
            }
        });
        titleBack.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        moneyPayLayout.setOnClickListener(this);
        confirmPayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // Tag "order" means the order detail opened this screen, so finishing returns
                // there, and the tag is cleared for later visits. Any other value, including the
                // "Found_Order" set on confirm, opens MallActivity instead.
                if (Global.Tag.equals("order")) {
                    Global.Tag = "";
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MallActivity.class);
                    startActivity(intent);
                    this.finish();
                }
                break;
            case R.id.ali_pay_layout:
                paycode = "alipay";
                reverseView();
                alipayImg.setImageResource(R.mipmap.radio_checked);
                break;
            case R.id.wechat_pay_layout:
                paycode = "wxpay";
                reverseView();
                wechatpayImg.setImageResource(R.mipmap.radio_checked);
                break;
            case R.id.money_pay_layout:
                paycode = "money";
                reverseView();
                moneypayImg.setImageResource(R.mipmap.radio_checked);
                break;
            case R.id.confirm_pay_btn:
                // For the two third-party methods the price string is parsed to a float and passed
                // with type 1 for Alipay or 2 for WeChat.
                if (paycode.equals("alipay")) {
                    Global.Tag = "Found_Order";
                    tmoney = Utils.toFloat(totalprice);
                    Pay(tmoney, 1);
                } else if (paycode.equals("wxpay")) {
                    Global.Tag = "Found_Order";
                    tmoney = Utils.toFloat(totalprice);
                    Pay(tmoney, 2);
                } else {
                    // Balance payment: requestPayment creates the server-side trade, and its reply
                    // opens the balance dialog.
                    requestPayment("client/payment/order", "money");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super runs the default back action first; the branch then picks the same destination as
        // the title-bar back button.
        super.onBackPressed();
        if (Global.Tag.equals("order")) {
            Global.Tag = "";
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MallActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * The body carries order_id and the method code, and onSuccesOperation hides the HUD for this
     * url.
     */
    public void requestPayment(String url, String code) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
            object.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.postPoint(url, params, this);
    }

    private void Pay(float tmoney, int type) {
        pay(order_id, tmoney, type, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                // Only Alipay success navigates from here; WeChat success opens the detail from
                // onEventMainThread.
                if (success && type == 1) {
                    Log.e("=======", "0000000000000: ");
                    Intent intent = new Intent();
                    intent.setClass(FoundOrderPayActivity.this, FoundOrderDetailActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                    FoundOrderPayActivity.this.finish();
                }
            }
        });
    }

    /**
     * Resets all three radio images so that, once the caller checks one, exactly one appears
     * selected.
     */
    private void reverseView() {
        alipayImg.setImageResource(R.mipmap.report_nomal);
        wechatpayImg.setImageResource(R.mipmap.report_nomal);
        moneypayImg.setImageResource(R.mipmap.report_nomal);
    }

    /**
     * Of the RefreshEvent messages, only weixin_foundpay_success opens the detail screen for this
     * order.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        if (event.getmMsg().equals("weixin_foundpay_success")) {
            Intent intent = new Intent();
            intent.setClass(this, FoundOrderDetailActivity.class);
            intent.putExtra("order_id", order_id);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onSuccesOperation(String url, final PointResponse apiResponse) {
        // PayActivity's handler sees every reply before this switch.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/payment/order":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    // trade_no and amount come from the server reply. On success the dialog's
                    // callback opens the detail with from set to "pay" and closes this screen.
                    final PayBalanceDialog payBalanceDialog = new PayBalanceDialog(FoundOrderPayActivity.this, order_id, apiResponse.data.trade_no, apiResponse.data.amount, new PayBalanceDialog.OnPayListener() {
                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                Toast.makeText(FoundOrderPayActivity.this, "余额支付成功", 0).show();
                                Intent intent = new Intent();
                                intent.setClass(FoundOrderPayActivity.this, FoundOrderDetailActivity.class);
                                intent.putExtra("order_id", order_id);
                                intent.putExtra("from", "pay");
                                startActivity(intent);
                                FoundOrderPayActivity.this.finish();
                            }
                        }
                    });
                    payBalanceDialog.show();
                } else {
                    Utils.tipDialog(FoundOrderPayActivity.this, apiResponse.message);
                }
        }
    }
}
