/*
 * Shows one mall order, fetched by its order_id, and offers the actions its status allows. Every
 * network call posts a JSON body {"order_id": ...} as the form part "data" through
 * HttpUtil.postPoint, with this activity as the callback. onSuccesOperation then dispatches each
 * reply by the exact url string that was posted. A detail reply fills the views and picks a status
 * branch, which sets the bottom button, the title-bar cancel button and the type field. Cancel and
 * confirm replies each start a fresh detail request, so the screen redraws from the server's new
 * status, and pulling down reruns that same detail request.
 */
package com.elbera.communityclient.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.FoundOrderDetailAdapter;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back icon and the title-bar cancel text; the bottom commit button gets
 * its own listener inside each status branch.
 */
public class FoundOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView mBackIv;
    TextView mTitleTv;
    TextView mRightTv;
    ImageView mDeleteIv;
    LinearLayout mBottomLl;
    TextView mStatusTv;
    TextView mDateTv;
    ListViewForScrollView mDetailLv;
    TextView mTotalpriceTv;
    TextView mNumberTv;
    TextView mContactTv;
    TextView mAddressTv;
    TextView mPaywayTv;
    TextView mCommitTv;
    PullToRefreshScrollView scrollview;

    /**
     * Last order returned by a detail request, null until the first successful reply. The commit
     * listeners read this field when tapped, so they act on the most recently loaded order.
     */
    PointItems detail;
    FoundOrderDetailAdapter detailAdapter;
    /**
     * Read from the launch extras, and every request on this screen is built from it.
     */
    String order_id;
    String from;
    int type = 0;//1待支付 2已发货 3已完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_order_detail);
        // getExtras() must not be null here, so any launcher has to supply extras;
        // FoundOrderPayActivity passes order_id.
        order_id = getIntent().getExtras().getString("order_id");
        from = getIntent().getExtras().getString("from");
        // initData uses scrollview, so the views must be bound before it runs.
        initView();
        onCrash();
    }

    @TargetApi(16)
    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mRightTv = (TextView) findViewById(R.id.title_right_name);
        mDeleteIv=(ImageView) findViewById(R.id.order_delete_iv);
        mBottomLl = (LinearLayout) findViewById(R.id.order_bottom_ll);
        mStatusTv = (TextView) findViewById(R.id.order_status_tv);
        mDateTv = (TextView) findViewById(R.id.order_date_tv);
        mDetailLv = (ListViewForScrollView) findViewById(R.id.order_detail_lv);
        mTotalpriceTv = (TextView) findViewById(R.id.order_totalprice_tv);
        mNumberTv = (TextView) findViewById(R.id.order_number_tv);
        mContactTv = (TextView) findViewById(R.id.order_contact_tv);
        mAddressTv = (TextView) findViewById(R.id.order_address_tv);
        mPaywayTv = (TextView) findViewById(R.id.order_payway_tv);
        mCommitTv = (TextView) findViewById(R.id.order_commit_tv);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // The title-bar right text is restyled as a bordered cancel button; whether it shows is
        // decided per status once the detail arrives.
        mTitleTv.setText("订单详情");
        mRightTv.setText("取消订单");
        mRightTv.setTextColor(getResources().getColor(R.color.white));
        mRightTv.setBackground(getResources().getDrawable(R.drawable.bg_btn_white_theme));
        mRightTv.setPadding(10, 5, 10, 5);
        mBackIv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Pulling down stamps the last-updated label with the current date and time and reloads
        // the order; pulling up does nothing.
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                requestDetail("client/mall/order/detail");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // First load, made without waiting for any pull gesture.
        requestDetail("client/mall/order/detail");
    }

    /**
     * Shows a loading HUD that the user can't cancel, and that stays up until onSuccesOperation or
     * onFailureOperation dismisses it. The reply is matched in onSuccesOperation by this exact url
     * string.
     */
    private void requestDetail(String url){
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        // Each case hides the HUD first and treats error "0" as success; any other code shows the
        // server message in a dialog. Any exception while reading the reply, such as a missing
        // field, is caught, shown as a generic toast and written to the crash file.
        switch (url) {
            case "client/mall/order/detail":
                ProgressHUD.dismiss();
                try{
                    if (apiResponse.error.equals("0")) {
                        detail=apiResponse.data.order;
                        // The order's dateline gets the pattern yyyy-MM-dd HH:mm and a leading
                        // dash.
                        mDateTv.setText("-"+Utils.convertDate(detail.dateline, "yyyy-MM-dd HH:mm"));
                        // A new adapter is built on every load, so a refresh replaces the product
                        // list instead of adding to it.
                        detailAdapter=new FoundOrderDetailAdapter(this);
                        detailAdapter.setProducts(detail.product_list);
                        mDetailLv.setAdapter(detailAdapter);
                        mTotalpriceTv.setText(getString(R.string.¥) + detail.total_price);
                        mNumberTv.setText(detail.order_id);
                        mContactTv.setText(detail.contact);
                        // addr and house are joined with no separator between them.
                        mAddressTv.setText(detail.addr+detail.house);
                        // An empty pay_code means unpaid; a code other than money, alipay or
                        // wechat leaves the previous text in place.
                        if(Utils.isEmpty(detail.pay_code)){
                            mPaywayTv.setText("未支付");
                        }else if(detail.pay_code.equals("money")){
                            mPaywayTv.setText("余额支付");
                        }else if(detail.pay_code.equals("alipay")){
                            mPaywayTv.setText("支付宝支付");
                        }else if(detail.pay_code.equals("wechat")){
                            mPaywayTv.setText("微信支付");
                        }
                        // The status comes from order_status together with pay_status: 0/0 awaits
                        // payment, 0/1 awaits shipping, 3 is shipped, 8 is completed and -1 is
                        // cancelled. Any other value updates none of the status views, so they
                        // keep what an earlier load set. Only the first two branches show the
                        // title-bar cancel button.
                        if(detail.order_status.equals("0")&&detail.pay_status.equals("0")){
                            mStatusTv.setText("订单待支付");
                            mRightTv.setVisibility(View.VISIBLE);
                            mBottomLl.setVisibility(View.VISIBLE);
                            mBottomLl.setBackgroundResource(R.color.orange);
                            mCommitTv.setText("支付订单");
                            type=1;
                            // Opens the payment screen with the order's price, id and dateline.
                            // Global.Tag = "order" makes the pay screen's back handling just
                            // finish and return here instead of opening MallActivity.
                            mCommitTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Integer tag=(Integer)view.getTag();
                                    Global.Tag="order";
                                    Intent intent=new Intent();
                                    intent.setClass(FoundOrderDetailActivity.this,FoundOrderPayActivity.class);
                                    intent.putExtra("totalprice",detail.total_price);
                                    intent.putExtra("order_id",detail.order_id);
                                    intent.putExtra("dateline",detail.dateline);
                                    startActivity(intent);
                                }
                            });
                        }else if(detail.order_status.equals("0")&&detail.pay_status.equals("1")){
                            mStatusTv.setText("订单待发货");
                            mRightTv.setVisibility(View.VISIBLE);
                            mBottomLl.setVisibility(View.GONE);
                        }else if(detail.order_status.equals("3")){
                            mStatusTv.setText("订单已发货");
                            mRightTv.setVisibility(View.GONE);
                            type=2;
                            mBottomLl.setVisibility(View.VISIBLE);
                            mBottomLl.setBackgroundResource(R.color.themecolor);
                            mCommitTv.setText("确认收货");
                            // Confirming receipt posts to the confirm url; its success handler
                            // reloads the detail, which redraws the screen from the new status.
                            mCommitTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestComplete("client/mall/order/confirm",detail.order_id);
                                }
                            });
                        }else if(detail.order_status.equals("8")){
                            mStatusTv.setText("订单已完成");
                            mRightTv.setVisibility(View.GONE);
                            mBottomLl.setVisibility(View.VISIBLE);
                            // A completed order keeps the bottom bar visible as a white, greyed
                            // label, and this branch sets no click listener.
                            mBottomLl.setBackgroundResource(R.color.white);
                            mDeleteIv.setVisibility(View.VISIBLE);
                            mCommitTv.setText("订单已完成");
                            mCommitTv.setTextColor(getResources().getColor(R.color.third_txt_color));
                            type=3;
                        }else if(detail.order_status.equals("-1")){
                            mStatusTv.setText("订单已取消");
                            mRightTv.setVisibility(View.GONE);
                            mBottomLl.setVisibility(View.GONE);
                        }
                        // Ends the pull-to-refresh animation; this is reached only on a successful
                        // detail reply.
                        scrollview.onRefreshComplete();
                    } else {
                        Utils.tipDialog(FoundOrderDetailActivity.this, apiResponse.message);
                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // A successful cancel reloads the detail so the status views update, and a toast
            // confirms it.
            case "client/mall/order/cancel":
                ProgressHUD.dismiss();
                try{
                    if (apiResponse.error.equals("0")) {
                        requestDetail("client/mall/order/detail");
                        Toast.makeText(this, "订单已取消！", 0).show();

                    } else {
                        Utils.tipDialog(FoundOrderDetailActivity.this, apiResponse.message);
                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/mall/order/confirm":
                ProgressHUD.dismiss();
                try{
                    if (apiResponse.error.equals("0")) {
                        requestDetail("client/mall/order/detail");
                    } else {
                        Utils.tipDialog(FoundOrderDetailActivity.this, apiResponse.message);
                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * The body carries order_id alone, in the same shape as the detail request, and the reply
     * comes back under the cancel url.
     */
    private void requestCancle(String url,String order_id,String reson){
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(url, params, this);
    }

    /**
     * Same request shape as requestDetail, sent to the confirm-receipt url with the given order
     * id.
     */
    private void requestComplete(String url, String order_id) {
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.postPoint(url, params, this);
    }

    /**
     * A failure only hides the HUD; no message is shown and the views keep their previous content.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back opens MallActivity and closes this screen, instead of returning to whatever
            // launched it.
            case R.id.title_back:
                Intent intent = new Intent();
                intent.setClass(this, MallActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.title_right_name:
                // Cancelling goes through a confirmation dialog that a tap outside can't dismiss.
                // Its negative button just closes it, and its positive button posts the cancel for
                // this screen's order_id.
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setCaption("温馨提示").setNegativeButton("考虑一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton("确定取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestCancle("client/mall/order/cancel", order_id, "");
                    }
                }).setMessage("您确定要取消订单吗？").setCanceledOnTouchOutside(false);
                confirmDialog.show();
                break;
        }
    }
}
