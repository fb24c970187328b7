/*
 * Shows one order's details: shop header, status, totals, product list, buyer rows and delivery
 * staff, with pull-down refresh. The order id is read from the hosting MarketOrderDetails in
 * onCreateView, before initView. initData attaches the refresh listener, marks the fragment
 * prepared and calls lazyLoad, which asks for "client/member/order/detail" once while visible and
 * not yet loaded. The first load and each pull-down post the same request; only the first shows
 * the loading overlay. onSuccesOperation fills the views from the returned Order when error is
 * "0", and onFailureOperation dismisses the overlay and shows a dialog for three codes.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.adapter.CommonAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Details;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.Product;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.model.WaiMai;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOrderDetailsFragment extends CustomerBaseFragment implements View.OnClickListener {


    /**
     * Set to VISIBLE once a successful reply has been applied.
     */
    private RelativeLayout mRoot;
    private ImageView mShopIv;
    private TextView mShopNameTv;
    private TextView mCancelOrderTv;
    private TextView mOderStatusTv;
    private TextView mOrderTimeTv;
    private TextView mTotalPriceTv;
    private TextView mOrderTipTv;

    private TextView mOrderIdTv;
    private TextView mAginOrderTv;
    private TextView mPackageFeeTv;
    private TextView mSendFeeTv;

    NoScrollListView mOrderListLv;
    NoScrollListView mBuyerMsgLv;
    NoScrollListView mSendMsgLv;


    /**
     * Built in initView with modes 3, 4 and 5. Only mDispatchAdapter is attached there; the other
     * two are attached in onSuccesOperation after their data is set.
     */
    CommonAdapter mOrderListAdapter,mBuyAdapter,mDispatchAdapter;

    private PullToRefreshScrollView scrollView;
    /**
     * Sent in every request body as "order_id".
     */
    String order_id;
    private TextView mCommonBtn;

    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_details, null);

        // The host must be MarketOrderDetails. Reading the id here, before initData runs, means it
        // is set before any request is posted.
        MarketOrderDetails act = (MarketOrderDetails) getContext();
        order_id = act.getId();
        initView(view);

        super.onCrash();
        return view;
    }
    private void initView(View view){

        mRoot = (RelativeLayout) view.findViewById(R.id.rl_root_market_detail);
        mShopNameTv = (TextView) view.findViewById(R.id.details_shop_name);
        mShopIv = (ImageView) view.findViewById(R.id.details_shop_pic);
        mCancelOrderTv = (TextView) view.findViewById(R.id.details_exit_order);
        mOrderTimeTv = (TextView) view.findViewById(R.id.details_time);
        mOderStatusTv = (TextView) view.findViewById(R.id.details_status);

        mCommonBtn = (TextView)view.findViewById(R.id.tv_details_common_btn);
        mCancelOrderTv.setOnClickListener(this);
        mOrderTipTv = (TextView) view.findViewById(R.id.details_tip);
        mTotalPriceTv = (TextView) view.findViewById(R.id.details_totalprice);
        mOrderIdTv = (TextView) view.findViewById(R.id.details_order_id);
        mAginOrderTv = (TextView) view.findViewById(R.id.details_other);
        mAginOrderTv.setOnClickListener(this);
        mPackageFeeTv = (TextView) view.findViewById(R.id.tv_package_fee);
        mSendFeeTv = (TextView) view.findViewById(R.id.tv_send_fee);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.detail_scrollview);
        // Only the pull-from-top gesture is enabled, which matches the empty onPullUpToRefresh
        // handler.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mOrderListLv = (NoScrollListView) view.findViewById(R.id.details_orderlist);
        mOrderListAdapter = new CommonAdapter(getActivity(),3);

        mBuyerMsgLv = (NoScrollListView)view.findViewById(R.id.details_buyer_msg);
        mBuyAdapter = new CommonAdapter(getActivity(),4);

        mSendMsgLv = (NoScrollListView)view.findViewById(R.id.details_send_msg);
        mDispatchAdapter = new CommonAdapter(getActivity(),5);
        mSendMsgLv.setAdapter(mDispatchAdapter);

    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The label records when this refresh started, with date and time abbreviated in
                // the device's locale format.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // false skips the overlay, since the pull-to-refresh header already shows
                // progress.
                request("client/member/order/detail",false);
                // The header closes as soon as the request is sent. The task does no background
                // work, and its onPostExecute runs on the UI thread without waiting for the reply.
                new FinishRefresh().execute();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Posts form field "data" with JSON such as {"order_id":"42"}. When isFirst is true it shows
     * an overlay the user cannot cancel; onSuccesOperation and onFailureOperation dismiss it.
     */
    public void request(String url,boolean isFirst) {

        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);

        if(isFirst){
            ProgressHUD.showLoadingMessage(getActivity() , "正在加载数据", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    protected void lazyLoad() {
        // mHasLoadedOnce turns true only after a successful reply, so a failed first load lets a
        // later call retry. Pull-down refresh does not go through this guard: it calls request
        // directly.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/detail",true);
    }

    /**
     * Used only so that onRefreshComplete runs in onPostExecute on the UI thread after an empty
     * background step.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/detail":
                ProgressHUD.dismiss();
                // A reply with any other error value leaves the views unchanged and mHasLoadedOnce
                // false, and no message is shown.
                if (apiResponse.error.equals("0")) {
                    //初始化
                    List<Product> dishMsg = new ArrayList<>();
                    List<String> buyerInfo = new ArrayList<>();
                    List<String> staffInfo = new ArrayList<>();
                    mRoot.setVisibility(View.VISIBLE);
                    // Declared final because the evaluation click listener below captures order
                    // and reads its id.
                    final Order order = apiResponse.data.order;
                    final Shop shop = order.shop;
                    dishMsg = order.products;

                    Details detail =order.detail;

                   WaiMai waiMai = new WaiMai();
                    waiMai = order.waimai;

                    Staff staff = order.staff;

                    mOrderTipTv.setText(order.order_status_warning);
                    mOderStatusTv.setText(order.order_status_label);

                    //时间转换
                    String timeStr = Utils.convertDate(order.dateline,"yyyy-MM-dd HH:mm");
                    mOrderTimeTv.setText("(" + timeStr + "下单)");
                    // The package price gets a minus and currency prefix, e.g. 2 becomes "-￥2".
                    mPackageFeeTv.setText( "-￥" + order.package_price);

                    mCommonBtn.setVisibility(View.VISIBLE);
                    // 去付款
                    if ( (0 == order.order_status) && (0 == order.pay_status)) {

                        mCommonBtn.setText("去支付");

                    }

                    //进入评价页面
                    else if ((8 == order.order_status) && "0".equals(order.comment_status)) {
                        mCommonBtn.setText("去评价");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(), EvaluationPeopleActivity.class);
                                i.putExtra("order_id", order.order_id);
                                getContext().startActivity(i);
                            }
                        });
                    }
                    else if (3 == order.order_status) {
                        mCommonBtn.setText(order.order_status_label);
                        mCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    }

                    //再来一单
                    if (8 == order.order_status) {
                        mAginOrderTv.setVisibility(View.VISIBLE);
                    } else {
                        mAginOrderTv.setVisibility(View.GONE);
                    }


                    // Rows are added in a fixed order: contact, mobile, address, order time, pay
                    // code, delivery time. mBuyAdapter receives these six entries in that order.
                    buyerInfo.add(order.contact);
                    buyerInfo.add(order.mobile);
                    buyerInfo.add(order.addr);

                    String marketOrdertime = Utils.convertDate(order.dateline,"yyyy-MM-dd HH:mm");
                    buyerInfo.add(marketOrdertime);

                    buyerInfo.add(order.pay_code);
                    // When detail.pei_time is "0", the row is that "0" followed by waimai.pei_time
                    // formatted as a date. Any other value is shown as it is.
                    if ("0".equals(detail.pei_time)) {
                        String time = detail.pei_time + Utils.convertDate(waiMai.pei_time,"yyyy-MM-dd HH:mm");
                        buyerInfo.add(time);
                    }else{
                        buyerInfo.add(detail.pei_time);
                    }

                    // Filled only when the order carries a staff object. The two rows are a fixed
                    // label and the staff mobile.
                    if (staff != null) {
                        staffInfo.add("由商家配送");
                        staffInfo.add(staff.mobile);
                        mDispatchAdapter.setStaffInfo(staffInfo);
                        mDispatchAdapter.notifyDataSetChanged();
                    }


                    // The cancel link is shown only while order_status is 0.
                    if (0 == order.order_status) {
                        mCancelOrderTv.setVisibility(View.VISIBLE);
                    } else {
                        mCancelOrderTv.setVisibility(View.GONE);
                    }

                    // The header uses the waimai title and logo when tmpl_type is "waimai", and
                    // the shop's otherwise. Logo paths are prefixed with Api.IMAGE_ADDRESS.
                    if (waiMai.tmpl_type.equals("waimai")) {
                        mShopNameTv.setText(waiMai.title);
                        Utils.displayImage(Api.IMAGE_ADDRESS+ waiMai.logo, mShopIv);

                    } else {
                        mShopNameTv.setText(shop.title);
                        Utils.displayImage(Api.IMAGE_ADDRESS + shop.logo, mShopIv);

                    }
                    mTotalPriceTv.setText(getString(R.string.k_合计￥) + order.amount);
                    mOrderListAdapter.setProducts(dishMsg);
                    // Attached after setProducts, so the list renders the new products. A refresh
                    // calls setAdapter again and rebinds it.
                    mOrderListLv.setAdapter(mOrderListAdapter);

                    mOrderIdTv.setText(order.order_id);
                    mBuyAdapter.setBuyerInfo(buyerInfo);
                    mBuyerMsgLv.setAdapter(mBuyAdapter);
                    // Set last, so the load counts as done only after every view above has been
                    // filled.
                    mHasLoadedOnce = true;
                }
                break;

        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Codes 1001 and 1004 share one dialog and 1003 has its own. Any other code only gets the
        // base handling and the dismissed overlay.
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        } else if (code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

}
