/*
 * Shows one queue ticket, identified by an id from the launching intent, and lets the user cancel
 * it and then delete it. Each action posts a JSON "data" form field to its own endpoint. All
 * responses come back through onSuccesOperation, which branches on the URL string. The detail
 * response fills the views, stores the data used by the map and phone taps, and sets isCancle,
 * which decides whether the bottom button cancels or deletes. Pull-to-refresh repeats the detail
 * request, and leaving the screen returns to BookActivity when it was opened straight after a new
 * ticket was taken.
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

/**
 * 功能：排号详情Activity
 */
public class PaiHaoDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView mBackIv, mPhoneIv;
    TextView mTitleTv;
    TextView mStatusTv;
    TextView mShopNameTv;
    TextView mTimeTv;
    TextView mWaitTimeTv;
    TextView mZhuoHaoNumTv;
    TextView mZhuoHaoTipTv;
    TextView mZhuoHaoCateTv;
    LinearLayout mEmptyLl, mShopLocateLl;
    RelativeLayout mDataRl;
    Button mCancleBtn;
    PullToRefreshScrollView scrollView;

    /**
     * Both values are read once in onCreate. A from value of "paidui" marks a screen opened right
     * after a ticket was created.
     */
    String paidui_id;
    String from;

    /**
     * This stays null until the first detail response succeeds, so the map and phone taps do
     * nothing if pressed before then.
     */
    DataInfos dataInfos;

    /**
     * When false, the bottom button opens the cancel-reason dialog. When true, it asks for
     * confirmation and then deletes the ticket. It is set by each detail response and becomes true
     * after a successful cancel.
     */
    boolean isCancle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paihao_detail);
        // The launching intent must carry extras; getExtras() is dereferenced directly for both
        // keys.
        paidui_id = getIntent().getExtras().getString("paidui_id");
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
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mWaitTimeTv = (TextView) findViewById(R.id.wait_time_tv);
        mZhuoHaoNumTv = (TextView) findViewById(R.id.zhuohao_num_tv);
        mZhuoHaoTipTv = (TextView) findViewById(R.id.zhuohao_tip_tv);
        mZhuoHaoCateTv = (TextView) findViewById(R.id.zhuohao_tv);
        mDataRl = (RelativeLayout) findViewById(R.id.data_ll);
        mEmptyLl = (LinearLayout) findViewById(R.id.empty_ll);
        mShopLocateLl = (LinearLayout) findViewById(R.id.shop_position_ll);
        mCancleBtn = (Button) findViewById(R.id.cancle_btn);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Only pull-down is enabled, which matches the empty pull-up callback below.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPhoneIv.setVisibility(View.VISIBLE);
        mPhoneIv.setImageResource(R.mipmap.icon_mobile);
        mTitleTv.setText("号单详情");

        mCancleBtn.setOnClickListener(this);
        mShopNameTv.setOnClickListener(this);
        mShopLocateLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mPhoneIv.setOnClickListener(this);
    }

    /**
     * The refresh listener is installed before the first detail request, so a later pull-down
     * reissues the same request for the same ticket id.
     */
    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestPaidui("client/yuyue/paidui/detail");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        requestPaidui("client/yuyue/paidui/detail");

    }

    @Override
    public void onClick(View v) {
        // A single Intent is built for every click but only the back and map branches use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                // When opened from the new-ticket form, going back explicitly starts BookActivity
                // and sets Global.Tag to "Book" before finishing. Otherwise it simply finishes.
                if (!TextUtils.isEmpty(from) && from.equals("paidui")) {
                    intent.setClass(this, BookActivity.class);
                    startActivity(intent);
                    Global.Tag = "Book";
                }
                finish();
                break;
            case R.id.cancle_btn:
                // The ticket is cancelled first, with a reason from the dialog. Only after the
                // state has switched does the same button delete it.
                if (!isCancle) {
                    CancleDialog cancleDialog = new CancleDialog(PaiHaoDetailActivity.this, "paidui", new CancleDialog.OnCancleDialogListener() {
                        @Override
                        public void cancle(String reason) {
                            Log.e("+++++++++++++","reason====="+reason);
                            requestCancle("client/yuyue/paidui/cancel", reason);
                        }
                    });
                    cancleDialog.show();
                } else {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(PaiHaoDetailActivity.this);
                    confirmDialog.setCaption("温馨提示").setMessage("删除后排号信息无法恢复，您确定要删除吗？").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDelete("client/yuyue/paidui/delete");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.shop_name_tv:
                finish();
                break;
            case R.id.shop_position_ll:
                // Both the map and the phone branches do nothing until a detail response has been
                // stored.
                if (dataInfos == null) {
                    break;
                }
                intent.setClass(PaiHaoDetailActivity.this, ShopMapActivity.class);
                intent.putExtra("title", "商家地址");
                // Reads coordinates from the last detail response.
                intent.putExtra("lat", dataInfos.shop_detail.lat);
                intent.putExtra("lng", dataInfos.shop_detail.lng);
                startActivity(intent);
                break;
            case R.id.title_right_search:
                if (dataInfos == null) {
                    break;
                }
                Utils.dialPhone(PaiHaoDetailActivity.this, "您确定要拨打商家电话么？", dataInfos.shop_detail.phone);
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes this screen, but BookActivity is still started
        // afterwards for tickets that came from the new-ticket form.
        super.onBackPressed();
        if (!TextUtils.isEmpty(from) && from.equals("paidui")) {
            Intent intent = new Intent();
            intent.setClass(this, BookActivity.class);
            startActivity(intent);
            Global.Tag = "Book";
        }
        finish();
    }

    /**
     * requestDelete, requestCancle and requestPaidui wrap their payload the same way, in one JSON
     * "data" form part. Each posts to a fixed path that must match a case in onSuccesOperation.
     */
    private void requestDelete(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidui_id", paidui_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/delete", params, this);
    }

    private void requestCancle(String api, String reason) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidui_id", paidui_id);
            obj.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/cancel", params, this);
    }


    private void requestPaidui(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paidui_id", paidui_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/yuyue/paidui/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/paidui/detail":
                try {
                    // A non-"0" error code shows the server message and swaps the data area for
                    // the empty view.
                    if (apiResponse.error.equals("0")) {
                        dataInfos = apiResponse.data;
                        mStatusTv.setText(dataInfos.order_status_label);
                        mShopNameTv.setText(dataInfos.shop_detail.title);
                        if (dataInfos.order_status.equals("0")) {
                            // Status "0" shows the fixed "已取号" suffix; any other status repeats
                            // the server's status label after the formatted time.
                            mTimeTv.setText(Utils.convertDate(dataInfos.dateline, "yyyy-MM-dd HH:mm") + " 已取号");
                        } else {
                            mTimeTv.setText(Utils.convertDate(dataInfos.dateline, "yyyy-MM-dd HH:mm") + " " + dataInfos.order_status_label);
                        }
                        // An empty wait time is shown as "0分钟" rather than as a bare unit.
                        if (Utils.isEmpty(dataInfos.wait_time)) {
                            mWaitTimeTv.setText("0分钟");
                        } else {
                            mWaitTimeTv.setText(dataInfos.wait_time + "分钟");
                        }
                        mZhuoHaoNumTv.setText(dataInfos.zhuo_wait_nums + "桌");
                        mZhuoHaoCateTv.setText(dataInfos.zhuohao_detail.zhuohao_cate_title);
                        mZhuoHaoTipTv.setText(dataInfos.zhuohao_detail.title);

                        // The button is chosen from the status value. "-1" and "2" switch it to
                        // delete mode. A value that parses to zero ("0", or also "0.0") switches
                        // it to cancel mode. Any other number, such as "1", hides it. A
                        // non-numeric status throws, which the catch below turns into a toast.
                        if (dataInfos.order_status.equals("-1") || dataInfos.order_status.equals("2")) {
                            isCancle = true;
                            mCancleBtn.setText("删除订单");
                        } else if (Float.parseFloat(dataInfos.order_status) == 0) {
                            isCancle = false;
                            mCancleBtn.setText("取消排队");
                        } else {
                            mCancleBtn.setVisibility(View.GONE);
                        }
                        scrollView.onRefreshComplete();
                    } else {

                        ToastUtil.show(PaiHaoDetailActivity.this, apiResponse.message);
                        mDataRl.setVisibility(View.GONE);
                        mEmptyLl.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/yuyue/paidui/cancel":
                try {
                    if (apiResponse.error.equals("0")) {
                        // After a successful cancel, the button flips to delete mode locally
                        // without refetching the detail.
                        isCancle = true;
                        mCancleBtn.setText("删除订单");
                    }

                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/yuyue/paidui/delete":
                try {
                    // A successful delete closes the screen without going through the BookActivity
                    // redirect used by Back.
                    if (apiResponse.error.equals("0")) {
                        finish();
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
