/*
 * Shows one seat reservation fetched by its id and lets the user cancel it or, for some statuses,
 * delete it. onCreate reads the id and a caller tag from the intent extras and binds the views,
 * and initData attaches pull-to-refresh and posts the first detail request. Every request sends a
 * JSON object as a single "data" form field. Its result comes back through onSuccesOperation,
 * which switches on the same path string to fill the views, switch the button between cancel and
 * delete, or close the screen. The isCancle flag and dataInfos are both set by responses and
 * decide what the button, phone and map taps do.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.elbera.communityclient.dialog.CancleDialog;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DingZuoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caller tag from the "from" extra. When it equals "dingzuo", leaving by the back icon or the
     * back key first opens BookActivity and sets Global.Tag to "Book".
     */
    String from;
    String dingzuo_id;
    /**
     * Holds the last successful detail response and stays null until one arrives. The phone and
     * map taps read its shop_detail.
     */
    DataInfos dataInfos;
    TextView mStatusTv;
    TextView mShopNameTv;
    TextView mBookTimeTv;
    TextView mNumberTv;
    TextView mContactTv;
    TextView mMobileTv;
    Button mCancleBtn;
    PullToRefreshScrollView scrollView;
    ImageView mBackIv;
    TextView mTitleTv;
    ImageView mPhoneIv;
    LinearLayout mShopLocateLl;
    RelativeLayout mDataRl;
    LinearLayout mEmptyLl;
    /**
     * Binds the views only. Data loading starts in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingzuo_detail);
        // getExtras() returns null when the launching intent carries no extras, so callers must
        // always supply at least "dingzuo_id".
        dingzuo_id = getIntent().getExtras().getString("dingzuo_id");
        from = getIntent().getExtras().getString("from");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPhoneIv = (ImageView) findViewById(R.id.title_right_search);
        mStatusTv = (TextView) findViewById(R.id.status_tv);
        mShopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        mBookTimeTv = (TextView) findViewById(R.id.book_time_tv);
        mNumberTv = (TextView) findViewById(R.id.number_tv);
        mContactTv = (TextView) findViewById(R.id.contact_tv);
        mMobileTv = (TextView) findViewById(R.id.mobile_tv);
        mCancleBtn = (Button) findViewById(R.id.cancle_btn);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        mShopLocateLl = (LinearLayout) findViewById(R.id.shop_position_ll);
        mDataRl = (RelativeLayout) findViewById(R.id.data_ll);
        mEmptyLl = (LinearLayout) findViewById(R.id.empty_ll);
        // Only pull-down is enabled, so the empty onPullUpToRefresh below is never reached.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mTitleTv.setText("订座详情");
        mCancleBtn.setOnClickListener(this);
        mShopNameTv.setOnClickListener(this);
        mShopLocateLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mPhoneIv.setOnClickListener(this);
    }

    /**
     * Registers pull-down to re-post the detail request, then posts it once for the first load.
     */
    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestDingzuo("client/yuyue/dingzuo/detail");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        requestDingzuo("client/yuyue/dingzuo/detail");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                // TextUtils.isEmpty guards against a missing "from" extra before equals is called.
                // Any other tag simply finishes the screen.
                if (! TextUtils.isEmpty(from) && from.equals("dingzuo")) {
                    intent.setClass(this, BookActivity.class);
                    startActivity(intent);
                    Global.Tag = "Book";
                }
                finish();
                break;
            case R.id.title_right_search:
                // dataInfos is null until the detail request succeeds, so a tap before then
                // does nothing.
                if (dataInfos != null)
                    Utils.dialPhone(this, "您确定要拨打商家电话么？", dataInfos.shop_detail.phone);
                break;
            // Tapping the shop name closes this screen rather than opening the shop.
            case R.id.shop_name_tv:
                finish();
                break;
            case R.id.cancle_btn:
                // While isCancle is false the button cancels through a reason dialog. Once it is
                // true, the button deletes after a confirmation.
                if (! isCancle) {
                    final CancleDialog cancleDialog = new CancleDialog(this, "dingzuo", new CancleDialog.OnCancleDialogListener() {
                        @Override
                        public void cancle(String reason) {
                            Log.e("cancle", "cancle: " + reason);
                            requestCancle("client/yuyue/dingzuo/cancel", reason);
                        }
                    });
                    cancleDialog.show();
                } else {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setCaption("温馨提示").setMessage("删除后预约订单不在显示，您确定要删除吗？").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestDelete("client/yuyue/dingzuo/delete");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCancleBtn.setEnabled(true);
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }

                break;
            // Opens the map at the shop's coordinates. It is skipped until the detail has loaded.
            case R.id.shop_position_ll:
                if (dataInfos == null) break;
                intent.setClass(this, ShopMapActivity.class);
                intent.putExtra("title", "商家地址");
                intent.putExtra("lat", dataInfos.shop_detail.lat);
                intent.putExtra("lng", dataInfos.shop_detail.lng);
                startActivity(intent);
                break;
        }
    }

    /**
     * Mirrors the title-bar back icon: after the default back handling, a "dingzuo" caller tag
     * reopens BookActivity with Global.Tag set to "Book".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (! TextUtils.isEmpty(from) && from.equals("dingzuo")) {
            Intent intent = new Intent();
            intent.setClass(this, BookActivity.class);
            startActivity(intent);
            Global.Tag = "Book";
        }
        finish();
    }

    /**
     * Posts {"dingzuo_id": id} as the "data" form field. A success answer closes the screen in
     * onSuccesOperation.
     */
    private void requestDelete(String url) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("dingzuo_id", dingzuo_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/dingzuo/delete", params, this);
    }

    /**
     * Sends the id plus the reason chosen in the cancel dialog. A success answer switches the
     * button into delete mode.
     */
    private void requestCancle(String url, String reason) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("dingzuo_id", dingzuo_id);
            obj.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/dingzuo/cancel", params, this);
    }

    /**
     * Used for both the first load and pull-down. The answer is handled under the detail path in
     * onSuccesOperation.
     */
    private void requestDingzuo(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("dingzuo_id", dingzuo_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/dingzuo/detail", params, this);
    }

    /**
     * Defaults to false. The detail response sets it from order_status, and a successful cancel
     * sets it to true.
     */
    boolean isCancle;

    /**
     * Dispatches on the request path. For each path, error "0" means success and any other value
     * shows the server's message.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/dingzuo/detail":
                try {
                    if (apiResponse.error.equals("0")) {
                        dataInfos = apiResponse.data;
                        mStatusTv.setText(dataInfos.order_status_label);
                        mShopNameTv.setText(dataInfos.shop_detail.title);
                        mNumberTv.setText(dataInfos.yuyue_number + "人 " + dataInfos.zhuohao_detail.title);
                        mContactTv.setText(dataInfos.contact);
                        mMobileTv.setText(dataInfos.mobile);
                        // yuyue_time is a numeric string. The same value is formatted as month-day
                        // and hour:minute, and is parsed to long for the weekday, then the three
                        // parts are joined with single spaces, month-day first.
                        String month = Utils.convertDate(dataInfos.yuyue_time, "MM-dd");
                        String hour = Utils.convertDate(dataInfos.yuyue_time, "HH:mm");
                        String day = Utils.currentDayOfWeek(Long.parseLong(dataInfos.yuyue_time));
                        mBookTimeTv.setText(month + " " + day + " " + hour);
                        // Statuses "-1" and "2" give the delete button. Otherwise the status is
                        // parsed as a float, so "0" or "0.0" gives the cancel button and any other
                        // number, such as "1", hides the button. A non-numeric status throws
                        // NumberFormatException and lands in the catch below.
                        if (dataInfos.order_status.equals("-1") || dataInfos.order_status.equals("2")) {
                            isCancle = true;
                            mCancleBtn.setText("删除订单");
                        } else {
                            if (Float.parseFloat(dataInfos.order_status) == 0) {
                                isCancle = false;
                                mCancleBtn.setText("取消订座");
                            } else {
                                mCancleBtn.setVisibility(View.GONE);
                            }
                        }
                        // Ends the pull-down spinner. It is reached only on this success branch.
                        scrollView.onRefreshComplete();
                    } else {
                        ToastUtil.show(this, apiResponse.message);
                        // A failed detail answer hides the order layout and shows the empty layout
                        // instead.
                        mDataRl.setVisibility(View.GONE);
                        mEmptyLl.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/yuyue/dingzuo/cancel":
                try {
                    if (apiResponse.error.equals("0")) {
                        // After a cancel the order is not reloaded. The flag and label are
                        // switched locally so the next tap offers delete.
                        isCancle = true;
                        ToastUtil.show(this, "取消订座成功！");
                        mCancleBtn.setText("删除订单");
                    } else {
                        ToastUtil.show(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/yuyue/dingzuo/delete":
                try {
                    if (apiResponse.error.equals("0")) {
                        ToastUtil.show(this, "成功删除！");
                        // The order no longer exists, so the screen closes after a successful
                        // delete.
                        finish();
                    } else {
                        ToastUtil.show(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
    }
}
