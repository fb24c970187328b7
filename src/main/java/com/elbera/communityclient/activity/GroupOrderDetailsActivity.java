/*
 * Shows one group-purchase order, loaded by the "order_id" intent extra, and offers the actions
 * its status allows. onCreate reads the id and calls initView to bind views and adapters. initData
 * installs the pull-down refresh and sends the first detail request. Every request passes this
 * activity to HttpUtil.post with an endpoint string, and onSuccesOperation switches on that same
 * string. The detail response fills the views, the QR code and the info list, and chooses the
 * bottom button and the right title action. A cancel or refund response shows a toast, posts a
 * RefreshEvent and reloads the details. The fields tuan_id, shop and order are set only by a
 * successful detail response, and click handlers read them later.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.GroupAdapter;
import com.elbera.communityclient.adapter.GroupCommonAdater;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Coupon;
import com.elbera.communityclient.model.Details;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.QRCodeUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群团---订单详情
 */

public class GroupOrderDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    private PullToRefreshScrollView pullToRefreshScrollView;
    private ImageView mBack;
    private TextView mTitleName, mRightTitle;
    /**
     * Path of the latest QR image. Each detail response builds a new timestamped name, so a reload
     * writes a new file rather than overwriting the old one.
     */
    public String filePath;
    /**
     * Holds what createQRImage returned; the image is decoded from filePath only when this is
     * true.
     */
    public boolean QrCode;
    private GroupAdapter adapter;
    private GroupCommonAdater groupCommonAdater;
    private NoScrollListView scrollListView;// 购买的券列表(根据购买的券张数显示分别用集合保存)
    private NoScrollListView detailLv; // 订单信息
    private TextView mProductTitleTv, mProductNumTv, mProductPriceTv, mBttom,
            mTimeTv;
    private LinearLayout mQrCodeLl, mAllLl;
    private RelativeLayout mTopRl;
    private ImageView mQrPicIv, shopIv;
    private TextView mShopNameTv, mShopAddressTv;
    private ImageView mShopCall;
    private int NUM;
    /**
     * Order id from the intent. It goes into every detail request body and is passed on by the
     * view-evaluation button.
     */
    String order_id;
    /**
     * Starts as an empty Order and is replaced by response.data.order on each successful detail
     * load. The bottom button and title handlers read it when clicked.
     */
    private Order order = new Order();
    private String tuan_id;
    private Shop shop;
    private String shop_id;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_order_details);
        order_id = getIntent().getStringExtra("order_id");
        initView();
        onCrash();
    }


    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mRightTitle = (TextView) findViewById(R.id.title_right_btn);
        mAllLl = (LinearLayout) findViewById(R.id.ll_all);
        shopIv = (ImageView) findViewById(R.id.iv_group_icon);// 商家图片
        mProductTitleTv = (TextView) findViewById(R.id.tv_product_title);// 商家名称
        mProductNumTv = (TextView) findViewById(R.id.tv_product_number);// 商品数量
        mProductPriceTv = (TextView) findViewById(R.id.tv_product_price);// 商品价格
        mQrCodeLl = (LinearLayout) findViewById(R.id.detail_qr_code);// 二维码
        mQrPicIv = (ImageView) findViewById(R.id.detail_qr);// 二维码图片
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        scrollListView = (NoScrollListView) findViewById(R.id.no_scroll_lv);// 券列表(根据数量展示多个)
        mShopNameTv = (TextView) findViewById(R.id.tv_shop_name);// 商户名字
        mShopAddressTv = (TextView) findViewById(R.id.tv_shop_address);// 商家地址
        detailLv = (NoScrollListView) findViewById(R.id.lv_detail);
        mShopCall = (ImageView) findViewById(R.id.iv_shop_call);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollview);
        mTopRl = (RelativeLayout) findViewById(R.id.rl_top);// 套餐详情
        mBttom = (TextView) findViewById(R.id.tv_bottom);
        mTitleName.setText("我的订单");
        // The two lists sit inside the pull-to-refresh scroll view. Turning off their focus keeps
        // either list from taking focus inside it.
        scrollListView.setFocusable(false);
        adapter = new GroupAdapter(this);
        scrollListView.setAdapter(adapter);
        groupCommonAdater = new GroupCommonAdater(this);
        detailLv.setFocusable(false);
        detailLv.setAdapter(groupCommonAdater);

        mBack.setOnClickListener(this);
        mTopRl.setOnClickListener(this);
        mShopAddressTv.setOnClickListener(this);
        // 刷新功能默认下拉
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * The refresh listener is installed before the first request. A pull-down re-requests the
     * details without the loading dialog. A pull-up does nothing because the mode is set to
     * PULL_FROM_START in initView.
     */
    @Override
    public void initData() {
        // 当用户拖动PullToRefreshScrollView的时候触发的事件
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 下面是同步数据的标签
                        String label = DateUtils.formatDateTime(
                                getContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Shows the time of this pull as the last-updated label, with date, time
                        // and abbreviations, for example a short month name with hours and
                        // minutes.
                        pullToRefreshScrollView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // 重新请求数据，不显示加载提示
                        request("client/member/order/detail", false);
                        // FinishRefresh does nothing in the background and calls onRefreshComplete
                        // on the UI thread. The pull indicator therefore closes right after the
                        // request is sent, not when the response arrives.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                    }
                });

        // First load: isFirst true shows the "正在加载数据" dialog until a response or failure dismisses
        // it.
        request("client/member/order/detail", true);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by all cases; each branch sets its own target class and extras.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                // When Global.isAddress is set, back opens MainActivity with Global.Tag
                // "Group_Back" and clears the flag before closing. Otherwise back only closes this
                // screen.
                if (Global.isAddress) {
                    Global.Tag = "Group_Back";
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    Global.isAddress = false;
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.rl_top: // 购买详情
                intent.setClass(this, GroupDetailsActivity.class);
                // tuan_id comes from the last successful detail response and stays null until one
                // arrives.
                intent.putExtra("tuan_id", tuan_id);
                intent.putExtra("type", "group");
                startActivity(intent);

                break;
            case R.id.tv_shop_address:// 商家的地址
                intent.setClass(this, ShopMapActivity.class);
                intent.putExtra("title", "商家地址");
                // Latitude and longitude are passed on as the strings held by the loaded shop.
                intent.putExtra("lat", shop.lat);
                intent.putExtra("lng", shop.lng);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same back rule as the title back button, so both exits behave alike.
        if (Global.isAddress) {
            Global.Tag = "Group_Back";
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            Global.isAddress = false;
            finish();
        } else {
            finish();
        }

    }

    // 请求网络的方法
    public void request(String code, boolean isFirst) {
        // Builds the request body as one form part named "data" holding JSON such as
        // {"order_id":"123"}. The code string is both the endpoint and the key onSuccesOperation
        // switches on.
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
            // The loading dialog appears only for a first or explicit reload. It is dismissed in
            // the detail branch of onSuccesOperation or in onFailureOperation.
            ProgressHUD.showLoadingMessage(this, "正在加载数据", false);
        }
        // This activity is passed as the receiver; results are handled by the matching case in
        // onSuccesOperation.
        HttpUtil.post(code, params, this);
    }

    // 数据成功，以下处理数据
    @Override
    public void onSuccesOperation(final String code, ApiResponse response) {
        // Each case first dismisses the dialog opened by request or commentRuest for that code.
        super.onSuccesOperation(code, response);
        switch (code) {
            case "client/member/order/detail":
                ProgressHUD.dismiss();
                try {
                    // Views are filled only when error is "0". Any other value leaves the screen
                    // as it was, with no message. Any exception in the block goes to the catch
                    // below, which shows a toast and saves crash info.
                    if (response.error.equals("0")) {
                        // The content block becomes visible only after a successful load.
                        mAllLl.setVisibility(View.VISIBLE);
                        mAllLl.setOnClickListener(this);
                        order = response.data.order;
                        Details details = new Details();
                        details = order.detail;
                        shop = order.shop;
                        List<Coupon> coupons = new ArrayList<Coupon>();
                        List<String> list1 = new ArrayList<String>();
                        coupons = order.quan;
                        // Kept for the package-detail click, which sends it as "tuan_id".
                        tuan_id = details.tuan_id;
                        // 时间
                        String time = Utils.convertDate(details.ltime,
                                "yyyy-MM-dd HH:mm");
                        // ltime is formatted by Utils.convertDate with the "yyyy-MM-dd HH:mm"
                        // pattern, for example "2000-01-31 09:05".
                        mTimeTv.setText(time);
                        // 商家图片
                        Utils.displayImage(Api.IMAGE_ADDRESS + order.shop_logo,
                                shopIv);
                        // 商家名称
                        mProductTitleTv.setText(order.shop_title);
                        // 商品数量
                        mProductNumTv.setText(details.tuan_number + "份");
                        // 商品价格
                        mProductPriceTv.setText("￥" + details.tuan_price);
                        // The coupon adapter gets the order's coupon list; it is one of the two
                        // lists in this screen.
                        adapter.setData(coupons);
                        adapter.notifyDataSetChanged();
                        // 二维码
                        if (coupons.size() != 0) {
                            QRCodeUtil qrCodeUtil = new QRCodeUtil();

                            // The file is named like qr_<current millis>.jpg under
                            // Utils.getFileRoot, so each response has its own image path.
                            filePath = Utils.getFileRoot(this) + File.separator
                                    + "qr_" + System.currentTimeMillis() + ".jpg";
                            mQrCodeLl.setVisibility(View.VISIBLE);
                            // Only the first coupon is drawn, at 200 by 200. Status "0" gives a
                            // black code and any other status gives a gray one. If createQRImage
                            // returns false, the image view keeps whatever it showed before.
                            if (coupons.get(0).status.equals("0")) {
                                QrCode = qrCodeUtil.createQRImage(this,
                                        "black", coupons.get(0).number, 200,
                                        200, null, filePath);
                                if (QrCode) {
                                    Bitmap bitmap = BitmapFactory
                                            .decodeFile(filePath);
                                    mQrPicIv.setImageBitmap(bitmap);
                                }
                            } else {
                                QrCode = qrCodeUtil.createQRImage(this, "gray",
                                        coupons.get(0).number, 200, 200, null,
                                        filePath);
                                if (QrCode) {
                                    Bitmap bitmap = BitmapFactory
                                            .decodeFile(filePath);
                                    mQrPicIv.setImageBitmap(bitmap);
                                }
                            }
                        } else {
                            // Without coupons the QR block is hidden.
                            mQrCodeLl.setVisibility(View.GONE);
                        }
                        // 填写商户名字
                        mShopNameTv.setText(shop.title);
                        // 商家地址
                        mShopAddressTv.setText(shop.addr);

                        // 距离
                        Utils.getShortDistance(Global.myLat,
                                Global.myLng, Double.parseDouble(shop.lat),
                                Double.parseDouble(shop.lng));

                        // 订单信息
                        list1.add(order.order_id);
                        // The info rows go in a fixed order: order id, mobile, pay time, number of
                        // items, amount. GroupCommonAdater shows them in that order, so changing
                        // it shifts which value appears in which row.
                        list1.add(order.mobile);
                        list1.add(order.pay_time);
                        list1.add(details.tuan_number);
                        list1.add(order.amount);

                        groupCommonAdater.setData(list1);
                        groupCommonAdater.notifyDataSetChanged();
                        // 拨打电话
                        mShopCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads shop when tapped, so the number is the one from the latest
                                // successful load.
                                Utils.dialPhone(GroupOrderDetailsActivity.this,
                                        "您确定要拨打商家电话:", shop.mobile);
                            }
                        });

                        shop_id = shop.shop_id;
                        title = shop.title;

                        // The bottom button is made visible first and hidden again below when no
                        // action applies.
                        mBttom.setTextColor(getResources().getColor(
                                R.color.white));
                        mBttom.setVisibility(View.VISIBLE);

                        // order_status is compared as a number and comment_status as a string.
                        // Status 0 with pay_status 0 gives "去付款". Status 8 with comment "0" gives
                        // "去评价", and with comment "1" gives "查看评价". Every other combination hides
                        // the button.
                        if (order.order_status == 0 && order.pay_status == 0) {
                            mBttom.setText("去付款");
                            mBttom.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getContext(),
                                            OrderPayActivity.class);
                                    // The payment screen gets a single tuan order with its id,
                                    // amount and discount. This screen then finishes, so returning
                                    // from payment does not come back here.
                                    i.putExtra("pay", "one");
                                    i.putExtra("type", "tuan");
                                    i.putExtra("order_id", order.order_id);
                                    i.putExtra("amount", order.amount);
                                    i.putExtra("you_hui", order.order_youhui);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        } else if (8 == order.order_status
                                && "0".equals(order.comment_status)) {
                            mBttom.setText("去评价");
                            mBttom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.putExtra("type", "tuan");
                                    i.putExtra("order_id", order.order_id);
                                    // The order's jifen value is passed as "point" for the
                                    // evaluation screen.
                                    i.putExtra("point", order.jifen);
                                    i.setClass(GroupOrderDetailsActivity.this,
                                            EvaluationPeopleActivity.class);
                                    startActivity(i);
                                }
                            });
                        } else if (8 == order.order_status
                                && "1".equals(order.comment_status)) {
                            mBttom.setText("查看评价");
                            mBttom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(
                                            GroupOrderDetailsActivity.this,
                                            LookEvalutaionPeopleActivity.class);
                                    i.putExtra("type", "tuan");
                                    // Sends the id from the intent, while the other buttons send
                                    // order.order_id from the response.
                                    i.putExtra("order_id", order_id);
                                    startActivity(i);
                                }
                            });
                        } else {
                            mBttom.setVisibility(View.GONE);
                        }

                        // 状态判断0创建，8完成
                        if (order.order_status == 0) {
                            // order_status 0 offers cancelling through client/order/cancel. Status
                            // 5 offers a refund request through client/tuan/order/cancel. Any
                            // other status hides the right title.
                            mRightTitle.setVisibility(View.VISIBLE);
                            mRightTitle.setText("取消订单");
                            mRightTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both actions go through commentRuest, which sends the same
                                    // {"order_id": ...} body to a different endpoint.
                                    commentRuest("client/order/cancel",
                                            order.order_id);
                                }
                            });
                        } else if (5 == order.order_status) {
                            mRightTitle.setVisibility(View.VISIBLE);
                            mRightTitle.setText("申请退款");
                            mRightTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commentRuest("client/tuan/order/cancel",
                                            order.order_id);
                                }
                            });
                        } else {
                            mRightTitle.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // After a successful cancel it notifies other listeners and reloads with the dialog,
            // so the buttons are chosen again from the new status.
            case "client/order/cancel": // 取消订单
                ProgressHUD.dismiss();
                try {
                    if (response.error.equals("0")) {
                        Toast.makeText(getContext(), "申请取消订单成功",
                                Toast.LENGTH_SHORT).show();
                        // "order_pay_refresh" is also one of the two messages onEventMainThread in
                        // this class reloads for.
                        EventBus.getDefault().post(
                                new RefreshEvent(
                                        "order_pay_refresh"));
                        request("client/member/order/detail", true);
                    } else {
                        // A failed cancel shows the server's message and leaves the screen
                        // unchanged.
                        Toast.makeText(getContext(), response.message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // Same flow as cancel, for the refund request of an order in status 5.
            case "client/tuan/order/cancel": // 团购申请退款
                ProgressHUD.dismiss();
                try {
                    if (response.error.equals("0")) {
                        Toast.makeText(getContext(), "申请退款成功",
                                Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(
                                new RefreshEvent(
                                        "order_pay_refresh"));
                        request("client/member/order/detail", true);
                    } else {
                        Toast.makeText(getContext(), response.message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    // 申请退单
    public void commentRuest(String url, String id) {
        // Builds the same single "data" JSON part as request, but always shows the "请稍等..."
        // dialog. The matching case in onSuccesOperation or onFailureOperation dismisses it.
        RequestParams requestParams = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        requestParams.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false);
        HttpUtil.post(url, requestParams, this);

    }

    // 数据失败
    @Override
    public void onFailureOperation(String code, String error_code, int state) {
        super.onFailureOperation(code, error_code, state);
        // Every failure, whatever its code, closes the loading dialog so the screen is usable
        // again.
        ProgressHUD.dismiss();
    }

    /**
     * Reloads the details with the dialog for "order_pay_refresh" or
     * "market_detail_order_refresh"; any other message is ignored.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String hot_type = event.getmMsg();
        if (hot_type.equals("order_pay_refresh")
                || hot_type.equals("market_detail_order_refresh"))
            request("client/member/order/detail", true);
    }

    /**
     * Used to end the pull-to-refresh animation. onPostExecute runs on the UI thread, where
     * onRefreshComplete may touch the view.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshScrollView.onRefreshComplete();
        }
    }
}
