/*
 * Shows one order's details inside the host order-details activity and drives the actions a
 * customer can take on it. The order id comes from the host when the view is built. lazyLoad and
 * pull-down refresh both post that id to the detail endpoint. onSuccesOperation switches on the
 * same URL string and fills the header, price rows, buyer and delivery lists, and the single
 * action button, all chosen by the order's status. Cancel, confirm and reminder requests are sent
 * the same way. A successful cancel or confirm posts a RefreshEvent that this fragment receives
 * through EventBus, which it joins in onCreate and leaves in onDestroy, and it answers by
 * reloading the detail.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ComplainShopActivity;
import com.elbera.communityclient.activity.EvaluationMarketActivity;
import com.elbera.communityclient.activity.LookEvaluationShopActivity;
import com.elbera.communityclient.activity.MarketDetailsActivity;
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.activity.PictureDisplayActivity;
import com.elbera.communityclient.activity.WaimaiDetailsActivity;
import com.elbera.communityclient.adapter.CommonAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Details;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.Product;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.model.WaiMai;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.QRCodeUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the fixed controls wired in initView. Controls whose
 * behaviour depends on the order status get anonymous listeners in the response handler instead.
 */
public class OrderDetailsFragment extends CustomerBaseFragment implements View.OnClickListener {
    /**
     * Set at the end of initData, once the refresh listener exists; lazyLoad does nothing before
     * this is true.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after a detail response with error "0" has been applied without an
     * exception, so a failed or thrown parse lets a later lazyLoad try again.
     */
    private boolean mHasLoadedOnce = false;
    private TextView mOderStatusTv,mCommonBtn;
    private TextView mCancelOrderTv,mShopNameTv,mTotalPriceTv,mOrderIdTv,mAginOrderTv,mRedPageTv;
    private  TextView mDiscountTv, mFirstTv;
    private TextView mSendFeeTv,mPackageFeeTv,mOrderTimeTv,mOrderTipTv;
    private ImageView mShopIv;
    private RelativeLayout mRoot;
    /**
     * The waimai part of the last loaded order; its shop_id, title and tmpl_type drive the
     * shop-row and reorder navigation in onClick.
     */
    private WaiMai waiMai;
    Details detail;
    CommonAdapter mOrderListAdapter, mBuyAdapter, mDispatchAdapter;
    NoScrollListView mOrderListLv, mBuyerMsgLv, mSendMsgLv;
    private LinearLayout mSendLl,mPackageLl,mRedLl,mStaffLl, mDiscountLl, mFirstLl;
    private  LinearLayout mComplainLl,mReminderLl;
    private PullToRefreshScrollView scrollView;
    private LinearLayout mshopLl;
    private String shop_id;
    private String title;
    /**
     * Last loaded order. It is null until the first successful detail response, and onClick reads
     * it for the complain and reminder checks.
     */
    Order order;
    /**
     * Starts empty and is replaced by the order's product list on each load; the reorder click
     * sums over it.
     */
    List<Product> products = new ArrayList<>();
    /**
     * Taken from the host activity in onCreateView and sent with the detail, cancel and reminder
     * requests.
     */
    String order_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events reach the fragment for
        // its whole lifetime, including periods when no view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_order_details, null);
        // The host must be MarketOrderDetails, because any other context fails this cast. The
        // order id is read before initView so that every later request carries it.
        MarketOrderDetails act = (MarketOrderDetails)getContext();
        order_id = act.getId();
        initView(view);
        onCrash();
        return view;
    }

    /**
     * Only looks up views and attaches listeners and adapters; nothing is filled in until the
     * detail response arrives. The cancel control gets the listener that does its work in the
     * response handler, which replaces this one when the status is 0.
     */
    private void initView(View view) {
        mRoot = (RelativeLayout)view.findViewById(R.id.rl_root_market_detail);
        mShopNameTv = (TextView)view.findViewById(R.id.details_shop_name);
        mShopIv = (ImageView)view.findViewById(R.id.details_shop_pic);
        mCancelOrderTv = (TextView)view.findViewById(R.id.details_exit_order);
        mOrderTimeTv = (TextView)view.findViewById(R.id.details_time);
        mOderStatusTv = (TextView)view.findViewById(R.id.details_status);
        mCommonBtn = (TextView)view.findViewById(R.id.tv_details_common_btn);
        mCancelOrderTv.setOnClickListener(this);
        //投诉
        mComplainLl = (LinearLayout)view.findViewById(R.id.detail_bottom_complain);
        mComplainLl.setOnClickListener(this);
        //催单
        mReminderLl = (LinearLayout)view.findViewById(R.id.detail_bottom_reminder);
        mReminderLl.setOnClickListener(this);
        mOrderTipTv = (TextView)view.findViewById(R.id.details_tip);
        mTotalPriceTv = (TextView)view.findViewById(R.id.details_totalprice);
        mOrderIdTv = (TextView)view.findViewById(R.id.details_order_id);
        mAginOrderTv = (TextView)view.findViewById(R.id.details_other);
        mAginOrderTv.setOnClickListener(this);
        mPackageLl = (LinearLayout)view.findViewById(R.id.ll_package_price);
        mSendLl = (LinearLayout)view.findViewById(R.id.ll_send_price);
        mRedLl = (LinearLayout)view.findViewById(R.id.ll_red_page_price);
        mPackageFeeTv = (TextView)view.findViewById(R.id.tv_package_fee);
        mSendFeeTv = (TextView)view.findViewById(R.id.tv_send_fee);
        mRedPageTv = (TextView)view.findViewById(R.id.details_discount);
        mStaffLl = (LinearLayout)view.findViewById(R.id.ll_staff_info);

        scrollView = (PullToRefreshScrollView)view.findViewById(R.id.detail_scrollview);
        // Only pull-from-start is enabled in this mode.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mOrderListLv = (NoScrollListView)view.findViewById(R.id.details_orderlist);
        // The order list adapter is attached to its list only after products are set in the detail
        // handler.
        mOrderListAdapter = new CommonAdapter(getActivity(), 3);

        //顾客信息
        mBuyerMsgLv = (NoScrollListView)view.findViewById(R.id.details_buyer_msg);
        mBuyAdapter = new CommonAdapter(getActivity(), 4);
        //配送信息
        mSendMsgLv = (NoScrollListView)view.findViewById(R.id.details_send_msg);
        // Unlike the other two lists, the delivery list gets its adapter now; the handler later
        // only swaps in staff info and notifies it.
        mDispatchAdapter = new CommonAdapter(getActivity(),5);
        mSendMsgLv.setAdapter(mDispatchAdapter);

        mDiscountLl = (LinearLayout)view.findViewById(R.id.ll_discount_price);
        mDiscountTv=(TextView)view.findViewById(R.id.tv_discount);

        mshopLl = (LinearLayout)view.findViewById(R.id.details_shop_name_ll);
        mshopLl.setOnClickListener(this);

        mFirstLl=(LinearLayout)view.findViewById(R.id.ll_first_price);
        mFirstTv = (TextView)view.findViewById(R.id.first_discount);
    }

    @Override
    public void initData() {
        // A pull-down stamps the header with the current date and time in abbreviated form, then
        // reloads the detail without the loading HUD.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                request("client/member/order/detail", false);
                // FinishRefresh does no background work, so the indicator closes as soon as that
                // task returns to the UI thread, not when the detail response arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Marking the fragment prepared before calling lazyLoad lets the first load start here if
        // the page is already visible.
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Sends the order id inside a JSON object as the single form field named data; the response
     * comes back to onSuccesOperation under the same url. Only lazyLoad passes isFirst as true, so
     * only the first load shows the HUD and refreshes load silently.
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
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据", false);
        }
        HttpUtil.post(url, params, this);
    }

    /**
     * Builds the same body as request but always shows a HUD, and it takes the order id as a
     * parameter rather than reading the field.
     */
    public void requestCancelOrder(String url, String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getActivity(), "正在申请退单", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * 确认完成
     */
    public void requestConfrimOrder(String url, String order_id) {
        // Shows its HUD before building the body; the HUD is closed by the confirm case of
        // onSuccesOperation or by onFailureOperation.
        RequestParams params = new RequestParams(this);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    protected void lazyLoad() {
        // All three guards must pass: visibility from the base fragment, prepared from initData,
        // and no earlier successful load.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/detail", true);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Each case matches the url string given to HttpUtil.post, so the endpoint strings here
        // and in the request calls must stay identical. An unmatched url has no effect.
        switch (url) {
            case "client/member/order/detail":
                // Dismissed before parsing, so the HUD closes even when the response is rejected
                // or parsing throws.
                ProgressHUD.dismiss();
                try {
                    // Any error other than "0" leaves every view untouched and mHasLoadedOnce
                    // unchanged.
                    if (apiResponse.error.equals("0")) {
                        List<String> buyerInfo = new ArrayList<>();
                        List<String> staffInfo = new ArrayList<>();
                        // The root is shown before any field is read, so a parse failure further
                        // down still leaves a partly filled page visible.
                        mRoot.setVisibility(View.VISIBLE);
                        order = apiResponse.data.order;
                        Shop shop = order.shop;
                        products = order.products;
                        detail = order.detail;
                        waiMai = order.waimai;
                        Staff staff = order.staff;

                        // Copied into fields for the shop-row and reorder clicks in onClick.
                        shop_id = waiMai.shop_id;
                        title = waiMai.title;

                        mOrderTipTv.setText(order.order_status_warning);
                        mOderStatusTv.setText(order.order_status_label);
                        String orderTime = Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText("(" + orderTime + "下单" + ")");
                        // Each response first resets the button to visible with the theme
                        // background. The branches below then set its text and listener, and the
                        // last branch switches it to gray.
                        mCommonBtn.setVisibility(View.VISIBLE);
                        mCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        // Branches are tried in order and the first match wins. For example,
                        // status 1 with pei_type "3" gets the pickup code, while status 1 with any
                        // other pei_type falls to the gray default. Status 0 with a pay_status
                        // other than 0 also ends there.
                        if (order.order_status == 0 && order.pay_status == 0) {
                            // An unpaid order gets a pay button only when online_pay is 1;
                            // otherwise the button is hidden.
                            if (order.online_pay == 1) {
                                mCommonBtn.setText("去支付");
                                mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent i = new Intent(getActivity(), OrderPayActivity.class);
                                        // The three discounts are parsed and summed at click time,
                                        // so each must be a numeric string. For example,
                                        // first_youhui "2", order_youhui "3.5" and hongbao "1"
                                        // give 6.5, which is sent as "6.5".
                                        Double totalDiscount = Double.parseDouble(order.first_youhui)+Double.parseDouble(order.order_youhui)+Double.parseDouble(order.hongbao);
                                        i.putExtra("pay", "one");
                                        i.putExtra("type", "waimai");
                                        i.putExtra("order_id", order.order_id);
                                        i.putExtra("amount", order.amount);
                                        i.putExtra("you_hui", "" + totalDiscount);
                                        startActivity(i);
                                        // The detail activity finishes once the pay screen has
                                        // been started.
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                mCommonBtn.setVisibility(View.GONE);
                            }

                        } else if (1 == order.order_status && order.pei_type.equals("3")) {//自提待提货
                            // A pickup order waiting to be collected hides the reminder control.
                            mReminderLl.setVisibility(View.GONE);
                            mCommonBtn.setText("自提码");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), PictureDisplayActivity.class);
                                    intent.putExtra("spend_number", detail.spend_number);
                                    // The QR image is written before the activity starts, and
                                    // Global keeps what createQRImage returned; the display
                                    // activity also gets the code as an extra.
                                    Global.isQRImage = QRCodeUtil.createQRImage(getActivity(), "black", detail.spend_number, 300, 300, null, Global.filePath);
                                    startActivity(intent);
                                }
                            });


                        } else if (2 == order.order_status && order.pei_type.equals("3")) {//已提货
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), PictureDisplayActivity.class);
                                    // After pickup the code is drawn in gray, and no code extra is
                                    // put on the intent.
                                    Global.isQRImage = QRCodeUtil.createQRImage(getActivity(), "gray", detail.spend_number, 300, 300, null, Global.filePath);
                                    startActivity(intent);
                                }
                            });

                        } else if (4 == order.order_status || 3 == order.order_status) {//配送途中或者配送完成
                            // Status 3 or 4 lets the customer confirm; a successful confirm
                            // reloads the detail through the order_pay_refresh event.
                            mCommonBtn.setText("确认完成");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    requestConfrimOrder("client/order/confirm", order.order_id);
                                }
                            });

                        } else if (8 == order.order_status &&  "0".equals(order.comment_status)) {
                            // Status 8 with comment_status "0" opens the evaluation screen with
                            // the order id and points, and "1" opens the view below. Any other
                            // comment_status falls to the gray default.
                            mCommonBtn.setText("去评价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent i = new Intent(getContext(), EvaluationMarketActivity.class);
                                    i.putExtra("order_id",order.order_id);
                                    i.putExtra("points",order.jifen);
                                    getContext().startActivity(i);
                                }
                            });

                        } else if (8 == order.order_status && "1".equals(order.comment_status)) {
                            mCommonBtn.setText("查看评价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    // Uses the order_id field taken from the host, where the other
                                    // branches use order.order_id.
                                    i.putExtra("order_id",order_id);
                                    i.setClass(getActivity(), LookEvaluationShopActivity.class);
                                    getContext().startActivity(i);
                                }
                            });
                        }else{
                            // Any other status shows its label on a gray button. The click
                            // listener from an earlier response is cleared, so it cannot fire.
                            mCommonBtn.setText(order.order_status_label);
                            mCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                            mCommonBtn.setOnClickListener(null);
                        }

                        //首单优惠
                        if (Double.parseDouble(order.first_youhui)>0){
                            mFirstLl.setVisibility(View.VISIBLE);
                            mFirstTv.setText("-￥"+order.first_youhui);
                        }else{
                            mFirstLl.setVisibility(View.GONE);
                        }
                        //订单优惠
                        if (Double.parseDouble(order.order_youhui)>0){
                            mDiscountLl.setVisibility(View.VISIBLE);
                            mDiscountTv.setText("-￥" + order.order_youhui);
                        }else{
                            mDiscountLl.setVisibility(View.GONE);
                        }
                        // Reorder is offered from status 4 upward, so status 8 shows it and
                        // statuses 0 to 3 do not.
                        if (order.order_status > 3) {
                            mAginOrderTv.setVisibility(View.VISIBLE);
                        } else {
                            mAginOrderTv.setVisibility(View.GONE);
                        }
                        // Entries are added in a fixed order and the buyer adapter receives them
                        // as is: contact, mobile, address, order time, payment, then delivery
                        // time.
                        buyerInfo.add(order.contact);
                        buyerInfo.add(order.mobile);
                        // For pickup (pei_type "3") the address shown is the shop's, and the
                        // shop's name and coordinates go into Global. Other types show the
                        // delivery address with the house number appended directly, with no
                        // separator.
                        if (order.pei_type.equals("3")) {
                            buyerInfo.add(shop.addr);
                            Global.shopName = shop.title;
                            Global.shop_lat = shop.lat;
                            Global.shop_lng = shop.lng;
                            mBuyAdapter.setIsShow(true);


                        } else {
                            mBuyAdapter.setIsShow(false);
                            buyerInfo.add(order.addr + order.house);

                        }


                        String marketOrdertime = Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm");
                        buyerInfo.add(marketOrdertime);
                        // With no pay_code, online orders get one fixed label and the other orders
                        // get a second one. Otherwise the pay_code itself is shown.
                        if (TextUtils.isEmpty(order.pay_code)) {

                            if (order.online_pay == 1) {
                                buyerInfo.add("未支付");
                            } else {
                                buyerInfo.add("货到付款");
                            }

                        } else {
                            buyerInfo.add(order.pay_code);
                        }
                        // A pei_time of "0" shows a fixed string resource instead of a time; any
                        // other value is formatted as a timestamp.
                        if ("0".equals(detail.pei_time)) {
                            String time = getResources().getString(R.string.尽快送达);
                            buyerInfo.add(time);
                        } else {
                            String peiTime = Utils.convertDate(detail.pei_time, "yyyy-MM-dd HH:mm");
                            buyerInfo.add(peiTime);
                        }

                        //配送员信息
                        if (order.order_status > 2 && ("0".equals(order.pei_type) || "1".equals(order.pei_type))) {
                            mStaffLl.setVisibility(View.VISIBLE);
                            if ("0".equals(order.pei_type)) {
                                staffInfo.add(getString(R.string.商家自己送));
                                staffInfo.add(shop.mobile);
                            } else if ("1".equals(order.pei_type) && staff != null) {
                                staffInfo.add(getString(R.string.第三方配送));
                                staffInfo.add(staff.mobile);
                            }
                            mDispatchAdapter.setStaffInfo(staffInfo);
                            mDispatchAdapter.notifyDataSetChanged();
                        } else {
                            mStaffLl.setVisibility(View.GONE);
                        }
                        //取消订单
                        if (order.order_status == 0) {
                            mCancelOrderTv.setVisibility(View.VISIBLE);
                            mCancelOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    requestCancelOrder("client/order/cancel", order_id);
                                }
                            });
                        } else {
                            mCancelOrderTv.setVisibility(View.GONE);
                        }
                        mShopNameTv.setText(waiMai.title);
                        Utils.displayImage(Api.IMAGE_ADDRESS + waiMai.logo, mShopIv);

                        //配送费
                        Double sendFee = Double.parseDouble(detail.freight);
                        if (sendFee > 0) {
                            mSendLl.setVisibility(View.VISIBLE);
                            mSendFeeTv.setText("￥" + sendFee);
                        } else {
                            mSendLl.setVisibility(View.GONE);
                        }

                        //包装费
                        Double packagePrice = Double.parseDouble(detail.package_price);
                        if (packagePrice > 0) {
                            mPackageLl.setVisibility(View.VISIBLE);
                            mPackageFeeTv.setText("￥" + packagePrice);
                        } else {
                            mPackageLl.setVisibility(View.GONE);
                        }
                        //红包
                        Double redPage = Double.parseDouble(order.hongbao);
                        if (redPage > 0) {
                            mRedLl.setVisibility(View.VISIBLE);
                            mRedPageTv.setText("-￥" + redPage);
                        } else {
                            mRedLl.setVisibility(View.GONE);
                        }

                        mTotalPriceTv.setText(getString(R.string.k_合计￥) + order.amount);
                        // Adapters are set after their data on every load, so a refresh rebinds
                        // both lists.
                        mOrderListAdapter.setProducts(products);
                        mOrderListLv.setAdapter(mOrderListAdapter);

                        mOrderIdTv.setText(getResources().getString(R.string.订单号) + order.order_id);
                        mBuyAdapter.setBuyerInfo(buyerInfo);
                        mBuyerMsgLv.setAdapter(mBuyAdapter);
                        // Set last, so only a response applied without an exception stops lazyLoad
                        // from loading again.
                        mHasLoadedOnce = true;
                    }
                }catch(Exception e){
                    // Any exception in the block lands here and produces a toast plus a crash
                    // file, leaving the page as far as it had been filled.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cancel":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {

                        Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        // The fragment subscribes to this event itself, so a successful cancel
                        // triggers a silent detail reload.
                        EventBus.getDefault().post(new RefreshEvent("market_detail_order_refresh"));
                    } else {
                        // Server errors show their message in a dialog here, while the confirm
                        // case below uses a toast.
                        Utils.tipDialog(getActivity(),apiResponse.message);
                    }
                }catch(Exception e){
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {

                        Toast.makeText(getActivity(), "确认完成", Toast.LENGTH_SHORT).show();
                        // onEventMainThread receives this message and reloads the detail without
                        // the HUD.
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                    } else {
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // A successful reminder only shows a toast; the order is not reloaded.
            case "client/order/cuidan":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {

                        Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                }catch(Exception e){
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * The annotation names no thread mode, so EventBus delivers on the thread that posted. Both
     * accepted messages reload the detail without the HUD, and any other message is ignored.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("market_detail_order_refresh")) {
            request("client/member/order/detail", false);
        }

        if (msg.equals("order_pay_refresh")) {
            request("client/member/order/detail", false);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // Every failure dismisses the HUD. Code 1003 shows one dialog, 1001 and 1004 share
        // another, and any other code shows nothing.
        if (code == 1003) {
            Utils.tipDialog(getActivity(),"网络可能异常,请检查网络");
        } else if (code == 1001) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        } else if (code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }

    }

    /**
     * Handles the controls registered in initView by id. The complain and reminder checks read
     * order, so they depend on a detail load having set it.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.detail_bottom_complain:
                // A complaint needs a status above 0; otherwise only a toast appears.
                if (order.order_status>0){
                    Intent i = new Intent(getContext(), ComplainShopActivity.class);
                    i.putExtra("order_id", order_id);
                    startActivity(i);
                }else{
                    Toast.makeText(getActivity(), "当前状态不可投诉", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.detail_bottom_reminder:
                // Reminders are refused for statuses 0, -1 and 8; every other status sends the
                // request.
                if (order.order_status == 0 || order.order_status == -1 || order.order_status == 8) {
                    Toast.makeText(getActivity(), "当前状态不可催单", Toast.LENGTH_SHORT).show();
                } else {
                    requestReminder("client/order/cuidan", order_id);
                }
                break;
            case R.id.details_shop_name_ll:
                // Only a tmpl_type of "waimai" or "market" navigates; any other value makes the
                // shop row do nothing.
                if ("waimai".equals(waiMai.tmpl_type)) {
                    intent.setClass(getActivity(), WaimaiDetailsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("shop_id", shop_id);
                    startActivity(intent);
                } else if ("market".equals(waiMai.tmpl_type)) {
                    // Global.isBack is cleared only on the market path.
                    Global.isBack = false;
                    intent.setClass(getActivity(), MarketDetailsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("shop_id", shop_id);
                    intent.putExtra("cate_id", "");
                    startActivity(intent);
                }
                break;
            case R.id.details_other:
                // The reorder path rebuilds Global's cart from the order, so the counters and the
                // map are reset first and the totals start at zero.
                Global.Tag = "Again";
                Global.number = 0;
                Global.package_price = 0;
                Global.totalprice = 0;
                Global.maps.clear();
                // Example: product_id "12", spec_id "3", number "2", price "4.5" and package price
                // "0.5" add 2 to number, 9.0 to totalprice and 1.0 to package_price under the key
                // "12_3". A spec_id of "0" uses the bare product_id as the key. A repeated key
                // replaces the earlier count in the map, while the totals keep both.
                for (int i = 0; i < products.size(); i++) {
                    if (products.get(i).spec_id.equals("0")) {
                        Global.number += Integer.parseInt(products.get(i).product_number);
                        Global.totalprice += Float.parseFloat(products.get(i).product_price) * Integer.parseInt(products.get(i).product_number);
                        Global.package_price += Float.parseFloat(products.get(i).package_price) * Float.parseFloat(products.get(i).product_number);
                        Global.maps.put(products.get(i).product_id, Integer.parseInt(products.get(i).product_number));
                    } else {
                        Global.number += Integer.parseInt(products.get(i).product_number);
                        Global.totalprice += Float.parseFloat(products.get(i).product_price) * Integer.parseInt(products.get(i).product_number);
                        Global.package_price += Float.parseFloat(products.get(i).package_price) * Float.parseFloat(products.get(i).product_number);
                        Global.maps.put(products.get(i).product_id + "_" + products.get(i).spec_id, Integer.parseInt(products.get(i).product_number));
                    }

                }
                // Here any tmpl_type other than "market" opens the waimai shop, unlike the
                // shop-row click, which needs an exact match.
                if (waiMai.tmpl_type.equals("market")) {
                    intent.setClass(getActivity(), MarketDetailsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("cate_id", "");
                    intent.putExtra("shop_id", shop_id);
                    startActivity(intent);

                } else {
                    intent.setClass(getActivity(), WaimaiDetailsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("shop_id", shop_id);
                    startActivity(intent);
                }
                break;

        }

    }

    /**
     * Builds the same request body as the others; its HUD is shown with getContext rather than
     * getActivity.
     */
    public void requestReminder(String url, String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing in the background; its only effect is to call onRefreshComplete on the UI
     * thread in onPostExecute.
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
}
