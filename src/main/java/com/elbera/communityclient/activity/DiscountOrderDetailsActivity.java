/*
 * Shows one discount-payment order, identified by the "order_id" extra read in onCreate. request
 * posts that id as a JSON "data" form field through HttpUtil, with this activity as the callback.
 * onSuccesOperation then fills the shop, price, time, distance and status views from the reply. It
 * also decides whether the evaluate button and the bottom "view evaluation" text appear. A
 * RefreshEvent carrying "order_pay_refresh" re-sends the same request. The back arrow and the back
 * key finish the screen, first opening MainActivity and clearing Global.isAddress when that flag
 * is set.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class DiscountOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private ImageView mShopIv;
    private ImageView mCallIv;
    private TextView mShopNameTv;
    private TextView mShopAddrTv;
    private TextView mOrderNumTv;
    private TextView mTotalPriceTv;
    private TextView mActualPriceTv;
    private TextView mDiscountTv;
    private TextView mOrderTimeTv;
    private TextView mPhoneTv;
    /**
     * Set once in onCreate from the intent; every detail request and the evaluation-viewer launch
     * use it, and if the extra is missing it is null, so JSONObject.put drops the key and the
     * request body becomes {}.
     */
    private String order_id;
    private TextView mShopDistanceTv;
    private TextView orderCommonBtn;
    private TextView mOrderStatusTv;
    private RelativeLayout mContentLl;
    private TextView mBttomTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_order_detail);
        order_id = getIntent().getStringExtra("order_id");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mShopIv = (ImageView) findViewById(R.id.iv_shop_photo);
        mCallIv = (ImageView) findViewById(R.id.iv_call);
        mShopNameTv = (TextView) findViewById(R.id.tv_shop_name);
        mShopAddrTv = (TextView) findViewById(R.id.tv_shop_addr);
        mOrderNumTv = (TextView) findViewById(R.id.tv_detail_order_num);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_detail_total_price);
        mActualPriceTv = (TextView) findViewById(R.id.tv_detail_actual_price);
        mDiscountTv = (TextView) findViewById(R.id.tv_detail_discount);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_detail_order_time);
        mPhoneTv = (TextView) findViewById(R.id.tv_detail_order_phone);
        orderCommonBtn = (TextView) findViewById(R.id.tv_comment_btn);
        mShopDistanceTv = (TextView) findViewById(R.id.tv_shop_distance);
        mOrderStatusTv = (TextView) findViewById(R.id.tv_order_status);
        mContentLl = (RelativeLayout) findViewById(R.id.ll_content);
        mBttomTv = (TextView) findViewById(R.id.tv_bottom);
        mTitleName.setText("优惠买单订单详情");
        mBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Issues the first detail request with isFirst true so the loading HUD is shown.
        request("client/member/order/detail", true);
    }

    /**
     * Wraps {"order_id": order_id} in a single "data" form part and posts it to url; the reply
     * comes back through onSuccesOperation or onFailureOperation, matched by the same url string,
     * and isFirst only decides whether the loading HUD is shown.
     */
    public void request(String url, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "正在加载数据", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, final ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the detail url gets handling here; any other url gets just the superclass handling.
        switch (url) {
            case "client/member/order/detail":
                // Dismissed before parsing because the catch block below does not dismiss the HUD,
                // so an exception would otherwise leave it on screen.
                ProgressHUD.dismiss();
                try {
                    // An error of "0" means success; any other value shows the server's message
                    // instead of the details.
                    if (apiResponse.error.equals("0")) {
                        final Order order = apiResponse.data.order;
                        final Shop shop = order.shop;
                        Utils.displayImage(Api.IMAGE_ADDRESS + order.shop_logo, mShopIv);
                        mCallIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.dialPhone(DiscountOrderDetailsActivity.this, "你确定要拨打商家电话?", shop.mobile);
                            }
                        });
                        mShopNameTv.setText(order.shop_title);
                        mShopAddrTv.setText(shop.addr);
                        mOrderNumTv.setText(order.order_id);
                        // The original total is rebuilt from the paid amount plus the discount,
                        // e.g. "45.00" + "5.00" gives 50.0; parseDouble throws on null or
                        // non-numeric strings, which lands in the catch below.
                        Double totalPrice = Double.parseDouble(order.amount) + Double.parseDouble(order.order_youhui);
                        // The total is shown with two decimals, so 50 shows as "￥50.00",
                        // while the next two lines show the server strings unchanged.
                        mTotalPriceTv.setText("￥" + String.format(Locale.US, "%.2f", totalPrice));
                        mActualPriceTv.setText("￥" + order.amount);
                        mDiscountTv.setText("￥" + order.order_youhui);
                        String time = Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText(time);
                        mPhoneTv.setText(order.mobile);
                        // Distance runs from the stored device position in Global to the shop's
                        // coordinates, which arrive as strings and are parsed the same way as the
                        // prices.
                        String distance = Utils.getShortDistance(Global.myLat, Global.myLng, Double.parseDouble(shop.lat), Double.parseDouble(shop.lng));
                        mShopDistanceTv.setText(distance);
                        mOrderStatusTv.setText(order.order_status_label);

                        // The phone view ends up showing the mobile number saved in shared
                        // preferences, or an empty string if none was saved, replacing the order's
                        // number set above.
                        mPhoneTv.setText((String) SharedPreferencesUtil.getData(getContext(), "mobile", ""));

                        // Status 8 with comment_status "0" shows an active button that opens
                        // EvaluationPeopleActivity with type "maidan", the order id and the
                        // order's jifen as "point".
                        if (8 == order.order_status && "0".equals(order.comment_status)) {
                            orderCommonBtn.setVisibility(View.VISIBLE);
                            orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                            orderCommonBtn.setText("去评价");
                            orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.putExtra("type", "maidan");
                                    i.putExtra("order_id", order.order_id);
                                    i.putExtra("point", order.jifen);
                                    i.setClass(DiscountOrderDetailsActivity.this, EvaluationPeopleActivity.class);
                                    startActivity(i);
                                }
                            });
                        } else if (8 == order.order_status && "1".equals(order.comment_status)) {
                            orderCommonBtn.setVisibility(View.VISIBLE);
                            orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                            orderCommonBtn.setText("已评价");
                            orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                        } else {
                            orderCommonBtn.setVisibility(View.GONE);
                        }
                        // The same condition as the gray-button branch; the bottom text opens
                        // LookEvalutaionPeopleActivity, passing the field order_id rather than the
                        // id from the response.
                        if (8 == order.order_status && "1".equals(order.comment_status)) {
                            mBttomTv.setVisibility(View.VISIBLE);
                            mBttomTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(DiscountOrderDetailsActivity.this, LookEvalutaionPeopleActivity.class);
                                    i.putExtra("type", "maidan");
                                    i.putExtra("order_id", order_id);
                                    startActivity(i);
                                }
                            });
                        } else {
                            mBttomTv.setVisibility(View.GONE);
                        }
                        // The content layout is revealed only after every field above is filled;
                        // if any step throws, it keeps whatever visibility it had before.
                        mContentLl.setVisibility(View.VISIBLE);
                        ProgressHUD.dismiss();
                    } else {
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                        ProgressHUD.dismiss();
                    }

                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        if (event.getmMsg().equals("order_pay_refresh")) {
            request("client/member/order/detail", true);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismissing here keeps the loading HUD from staying up after a failed request.
        ProgressHUD.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // The flag is cleared after launching MainActivity, so later back actions only
                // finish; this path tags the trip "Group_Back", while the back key uses
                // "Order_Back".
                if (Global.isAddress) {
                    Global.Tag = "Group_Back";
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    Global.isAddress = false;
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and the isAddress check and MainActivity launch follow
        // it.
        super.onBackPressed();
        if (Global.isAddress) {
            Global.Tag = "Order_Back";
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            Global.isAddress = false;
            finish();
        } else {

            finish();
        }
    }
}
