/*
 * Shows the progress of one order inside the MarketOrderDetails screen. It posts the order id to
 * the order-log endpoint, then fills the status texts, the step list and one action button from
 * the response, and for a delivery in status 3 it places the courier on an AMap view. Replies from
 * all four endpoints arrive in onSuccesOperation, which switches on the url. The log is fetched
 * once on first display with a loading HUD, then again on pull-to-refresh, on the RefreshEvents
 * posted after confirm or cancel, and every 3 seconds by a Timer whose task hands off to a
 * Handler. The fragment forwards its own lifecycle calls to the MapView, and onDestroy undoes the
 * EventBus registration made in onCreate.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ComplainShopActivity;
import com.elbera.communityclient.activity.EvaluationMarketActivity;
import com.elbera.communityclient.activity.LookEvaluationShopActivity;
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.activity.PictureDisplayActivity;
import com.elbera.communityclient.activity.ShopMapActivity;
import com.elbera.communityclient.adapter.OrderScheduleAdapter;
import com.elbera.communityclient.model.DataLog;
import com.elbera.communityclient.model.Logs;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.LogUtils;
import com.elbera.communityclient.utils.QRCodeUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页订单进度
 */
public class OrderScheduleFragment extends CustomerBaseFragment implements View.OnClickListener, AMap.OnMapClickListener {
    private LinearLayout mReminderLl;
    private LinearLayout mComplainLl;
    private TextView mOrderStatusTv;
    private TextView mOrderTimeTv;
    private TextView mOrderTipTv;
    private TextView mCommonBtn;
    private RelativeLayout mRootRl;
    private PullToRefreshScrollView scrollView;
    NoScrollListView mListView;
    /**
     * Step entries from the latest log response; each successful response replaces the whole list
     * and never appends to it.
     */
    private List<Logs> logs = new ArrayList<>();
    private View viewLine;
    private MapView mapView;
    private AMap aMap;
    OrderScheduleAdapter scheduleAdapter;
    /**
     * Latest parsed log and its courier; only a successful log response sets them, and click
     * handlers and onMapClick read them later.
     */
    DataLog dataLog;
    Staff staff;
    /**
     * Set by initData once the adapter exists; lazyLoad does nothing before that.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after the first log response is fully applied, so lazyLoad skips its
     * HUD-backed first request from then on.
     */
    private boolean mHasLoadedOnce = false;
    private String order_id;
    /**
     * Text shown after the distance label in the marker snippet; it keeps its last value, or this
     * initial text, when the courier's coordinates are empty.
     */
    private String distance = "不确定";
    /**
     * Courier position after conversion; it is set only for order_status 3, the same case that
     * sets isShowMap, so addMarkersToMap is reached only once it is set.
     */
    private LatLng STAFFADDRESS;
    double map_lat ;
    double map_lng ;
    private boolean isShowMap = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // RefreshEvents posted to the default bus.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_schedule, null);
        // The host activity must be MarketOrderDetails, since any other host fails this cast. The
        // order id read here is the one every log request sends.
        MarketOrderDetails act = (MarketOrderDetails) getContext();
        order_id = act.getId();
        mapView = (MapView) view.findViewById(R.id.staff_address_map);
        // MapView needs its own onCreate with the saved state before use; the fragment also
        // forwards onResume, onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        mRootRl = (RelativeLayout) view.findViewById(R.id.rl_root_market);
        viewLine = view.findViewById(R.id.view_line);
        mOrderStatusTv = (TextView) view.findViewById(R.id.details_schedule_status);
        mOrderTimeTv = (TextView) view.findViewById(R.id.details_schedule_time);
        mOrderTipTv = (TextView) view.findViewById(R.id.details_schedule_tip);
        mComplainLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_reminder);
        mReminderLl.setOnClickListener(this);
        mCommonBtn = (TextView) view.findViewById(R.id.tv_common_btn);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.schedule_scrollView);
        mListView = (NoScrollListView) view.findViewById(R.id.order_schedule_listview);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // A refresh passes isFirst false, so no loading HUD appears.
                request("client/member/order/log", false);
                // FinishRefresh does no background work, and its onPostExecute closes the pull
                // indicator right after the request is sent, not when the response arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        scheduleAdapter = new OrderScheduleAdapter(getContext());
        mListView.setAdapter(scheduleAdapter);
        // Must be set before lazyLoad, which returns early while it is false.
        isPrepared = true;
        lazyLoad();
        // Polls the order log every 3 seconds, starting after 1 second. Polling stops when a
        // response shows a status other than 1, 2 or 3, or when the fragment is destroyed.
        timer.schedule(task, 1000, 3000);
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Sends {"order_id": order_id} as the form field "data", and the reply comes back through
     * onSuccesOperation under the same url. isFirst only decides whether the blocking loading HUD
     * is shown; the success or failure callback dismisses it.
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

    @Override
    protected void lazyLoad() {
        // Runs the first load only when the base class reports the fragment visible, initData has
        // run, and no load has succeeded yet. A failed first load leaves mHasLoadedOnce false, so
        // the next lazyLoad call tries again.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        request("client/member/order/log", true);
    }


    /**
     * 催促
     *
     * @param url
     * @param order_id
     */
    public void requestReminder(String url, String order_id) {
        // Builds the same body as request, but from the given order id, and always shows the HUD;
        // the reply is handled under "client/order/cuidan".
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * 确认完成
     *
     * @param url
     * @param order_id
     */
    public void requestConfrimOrder(String url, String order_id) {
        // The confirm reply is handled under "client/order/confirm". On success that branch posts
        // order_pay_refresh, which triggers a fresh log request through onEventMainThread.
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
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Dispatches on the request url; every branch except the log one dismisses the HUD first.
        switch (url) {
            case "client/member/order/log":
                try {
                    // Error "0" means success. Any other value only closes the HUD and logs,
                    // leaving the last shown state on screen.
                    if (apiResponse.error.equals("0")) {
                        mRootRl.setVisibility(View.VISIBLE);
                        ProgressHUD.dismiss();
                        dataLog = apiResponse.data.log;
                        logs = dataLog.log;
                        staff = dataLog.staff;
                        mOrderStatusTv.setText(dataLog.order_status_label);
                        mOrderTipTv.setText(dataLog.order_status_warning);
                        // Any parse or missing-field failure in this block, such as a non-numeric
                        // status, is caught below and saved with Utils.saveCrashInfo2File.
                        int order_status = Integer.parseInt(dataLog.order_status);
                        // Orders with pei_type 0 and 3 never show the map. This branch does not
                        // cancel the timer, so polling goes on for those orders until onDestroy.
                        if (dataLog.pei_type.equals("0")||dataLog.pei_type.equals("3")) {
                            isShowMap = false;
                        }else{
                            //计算配送员地址距离终点的距离
                       if(!Utils.isEmpty(staff.lng)||!Utils.isEmpty(staff.lat)){
                           // Both the order's destination and the courier's position pass through
                           // Utils.bd_lat and Utils.bd_lon before Utils.Distance; the branch below
                           // treats the result as meters.
                           double dis=Utils.Distance(Utils.bd_lat(Double.parseDouble(dataLog.lat),Double.parseDouble(dataLog.lng)),
                                   Utils.bd_lon(Double.parseDouble(dataLog.lat),Double.parseDouble(dataLog.lng)),
                                   Utils.bd_lat(Double.parseDouble(staff.lat),Double.parseDouble(staff.lng)),
                                   Utils.bd_lon(Double.parseDouble(staff.lat),Double.parseDouble(staff.lng)));
                           // Below 1000 the value is shown in meters; otherwise it is divided by
                           // 1000 and shown in km. For example, 1534 becomes 1.534, is formatted
                           // with the pattern "#.#", and then gets "km" appended.
                           if(dis<1000){
                               distance=  Utils.setFormat("#.#",dis+"")+"m";
                           }else{
                               distance=  Utils.setFormat("#.#",dis/1000+"")+"km";
                           }
                       }

                            // Only order_status 3 meets 2 < s < 4, so the map is shown only for
                            // that state. Status 4 falls to the else branch, which cancels the
                            // timer for good, even though the button below still treats 4 like 3.
                            if(2<order_status&&order_status<4){
                                Log.e("++++++++++++","order_status11111111111");
                                isShowMap=true;
                                //将GPS地址转换为百度地理坐标系
                             map_lat=Utils.bd_lat(Double.parseDouble(staff.lat),Double.parseDouble(staff.lng));
                             map_lng=Utils.bd_lon(Double.parseDouble(staff.lat),Double.parseDouble(staff.lng));
                             STAFFADDRESS = new LatLng(map_lat,map_lng);//放到 所需地图位置的经纬度 的位置
                            }else{
                                Log.e("++++++++++++","order_status22222222222");
                                isShowMap=false;
                                // Statuses 1 and 2 come before delivery, so polling goes on for
                                // them. For other statuses, cancelling is permanent for this
                                // fragment.
                                if (order_status != 1 && order_status != 2) {
                                    timer.cancel();
                                }
                            }
                        }
                        // Each response resets the button to visible with the theme background,
                        // because an earlier response may have hidden it or turned it gray.
                        mCommonBtn.setVisibility(View.VISIBLE);
                        mCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        // The branches are tried in order, and the first match sets the label and
                        // click action. An unmatched status, such as 1 with a pei_type other than
                        // 3, falls to the final else, which shows the status label on a gray
                        // background and sets no listener.
                        if ("0".equals(dataLog.order_status) && "0".equals(dataLog.pay_status)) {//未在线支付
                            if (dataLog.online_pay.equals("1")) {
                                mCommonBtn.setText("去支付");
                                mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i=new Intent(getActivity(),OrderPayActivity.class);
                                        // Sums the three discount fields: for example, "2", "3.5"
                                        // and "0" give 5.5, which is sent as the string "5.5". The
                                        // host activity is finished once the payment screen
                                        // starts.
                                        Double totalDiscount = Double.parseDouble(dataLog.first_youhui) + Double.parseDouble(dataLog.order_youhui) + Double.parseDouble(dataLog.hongbao);
                                        i.putExtra("pay","one");
                                        i.putExtra("type","waimai");
                                        i.putExtra("order_id",dataLog.order_id);
                                        i.putExtra("amount",dataLog.amount);
                                        i.putExtra("you_hui",totalDiscount+"");
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                });
                            }else {
                                mCommonBtn.setVisibility(View.GONE);
                            }
                        } else if ("1".equals(dataLog.order_status) && dataLog.pei_type.equals("3")) {//自提(已接单)
                            // Pickup orders hide the reminder entry once the order is accepted.
                            mReminderLl.setVisibility(View.GONE);
                            mCommonBtn.setText("自提码");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), PictureDisplayActivity.class);
                                    intent.putExtra("spend_number", dataLog.spend_number);
                                    // Writes the pickup-code QR in black at 300 by 300 to
                                    // Global.filePath and stores the result in Global.isQRImage
                                    // before the display screen starts. The completed-pickup
                                    // branch below does the same in gray and puts no spend_number
                                    // in the intent.
                                    Global.isQRImage = QRCodeUtil.createQRImage(getActivity(), "black",
                                            dataLog.spend_number, 300, 300, null, Global.filePath);
                                    startActivity(intent);
                                }
                            });
                        } else if ("2".equals(dataLog.order_status) && dataLog.pei_type.equals("3")) {//自提(已完成)
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), PictureDisplayActivity.class);
                                    Global.isQRImage = QRCodeUtil.createQRImage(getActivity(), "gray",
                                            dataLog.spend_number, 300, 300, null, Global.filePath);
                                    startActivity(intent);
                                }
                            });
                        } else if ("4".equals(dataLog.order_status)||"3".equals(dataLog.order_status)) {//送餐中
                            // The confirm request reads dataLog.order_id at click time, so it uses
                            // whichever response was applied last.
                            mCommonBtn.setText("确认完成");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //确认完成订单
                                    requestConfrimOrder("client/order/confirm", dataLog.order_id);
                                }
                            });
                        } else if ("8".equals(dataLog.order_status)&&"0".equals(dataLog.comment_status)) {//评价
                            mCommonBtn.setText("去评价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getContext(), EvaluationMarketActivity.class);
                                    i.putExtra("order_id", dataLog.order_id);
                                    // The order's jifen_total is passed under the key "points".
                                    i.putExtra("points", dataLog.jifen_total);
                                    getContext().startActivity(i);
                                }
                            });
                        }else if ("8".equals(dataLog.order_status)&&"1".equals(dataLog.comment_status)) {//查看评价
                            mCommonBtn.setText("查看评价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    // Uses the fragment's order_id taken from the host activity,
                                    // not dataLog.order_id.
                                    i.putExtra("order_id", order_id);
                                    i.setClass(getActivity(), LookEvaluationShopActivity.class);
                                    getContext().startActivity(i);
                                }
                            });
                        } else {
                            mCommonBtn.setText(dataLog.order_status_label);
                            mCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                        }
                        // The dateline is formatted as yyyy-MM-dd HH:mm and shown in parentheses
                        // with the order-time suffix.
                        String time = Utils.convertDate(dataLog.dateline, "yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText("(" + time + "下单)");
                        // nums collects the indices of staff-written entries and tags collects
                        // those of shop-written ones. For logs written by shop, staff, user and
                        // staff, nums is [1, 3] and tags is [0].
                        List<Integer> nums = new ArrayList<Integer>();
                        List<Integer> tags = new ArrayList<Integer>();
                        for (int i = 0; i < logs.size(); i++) {
                            if (logs.get(i).from.equals("staff")) {
                                nums.add(i);
                            }
                            if (logs.get(i).from.equals("shop")) {
                                tags.add(i);
                            }
                        }
                        scheduleAdapter.setLogs(logs);
                        scheduleAdapter.setNUm(nums, tags);
                        // A shop_id of "0" skips passing the shop phone to the adapter.
                        if (!dataLog.shop.shop_id.equals("0")) {
                            scheduleAdapter.setShopNum(dataLog.shop.mobile);
                        }
                        scheduleAdapter.setStaff(staff);
                        scheduleAdapter.notifyDataSetChanged();
                        // showMap runs on every successful response, so the map appears or hides
                        // as isShowMap changes between polls.
                        showMap();

                        // Set only after everything above has been applied without throwing.
                        mHasLoadedOnce = true;
                    } else {
                        ProgressHUD.dismiss();
                        LogUtils.e(" OrderScheduleFragment", "失败");
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT);
                    // The screen keeps whatever was set before the exception was thrown.
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cancel":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        // Posting market_detail_order_refresh makes onEventMainThread request the
                        // log again, so the status updates after cancelling.
                        EventBus.getDefault().post(new RefreshEvent("market_detail_order_refresh"));
                    } else {
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT);
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cuidan":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT);
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "确认完成", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                    } else {
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT);
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Every failed request closes the HUD, including polls that never showed one.
        ProgressHUD.dismiss();
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("market_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            request("client/member/order/log", false);
        }
    }
    public void showMap() {
        Log.e("++++++++++++","isShowMap="+isShowMap);
        if (isShowMap) {
            Log.e("++++++++++++","isShowMap111111111");
            viewLine.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            mapView.requestDisallowInterceptTouchEvent(true);
            // The AMap instance is fetched once and reused on later calls.
            if(aMap==null){
                aMap = mapView.getMap();
            }
            aMap.setOnMapClickListener(this);
            // Adds a marker on each call, and this runs after every successful log response while
            // the status is 3.
            addMarkersToMap();
        } else {
            Log.e("++++++++++++","isShowMap2222222222");
            mapView.setVisibility(View.GONE);
            viewLine.setVisibility(View.VISIBLE);
        }
    }
    private void addMarkersToMap() {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(STAFFADDRESS)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_staff_address));//设置图标
        // The info window text is the distance label followed by distance, as computed from the
        // last response that had courier coordinates.
        markerOptions.snippet("距终点"+distance);//设置信息窗口显示的文字
        markerOptions.draggable(true);//设置是否可拖动
        Marker marker = aMap.addMarker(markerOptions);
        marker.showInfoWindow();//设置默认信息窗口显示
        // Centers on the courier first, then applies zoom level 16 as a separate camera update.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(STAFFADDRESS));
        aMap.moveCamera(CameraUpdateFactory.zoomTo((float) 16));

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map opens ShopMapActivity with the courier's raw lat and lng strings from
        // the response, not the converted map_lat and map_lng.
        Intent intent=new Intent();
        intent.setClass(getActivity(),ShopMapActivity.class);
        intent.putExtra("title","送餐");
        intent.putExtra("lat",staff.lat);
        intent.putExtra("lng",staff.lng);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_bottom_complain://投诉
                // Both branches read dataLog, which a successful log response sets. A complaint
                // needs a status above 0, so statuses 0 and -1 are refused.
                if (Integer.parseInt(dataLog.order_status) > 0) {
                    Intent i = new Intent(getContext(), ComplainShopActivity.class);
                    i.putExtra("order_id", order_id);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "当前状态不可投诉", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.schedule_bottom_reminder://催单
                // Reminders are refused for statuses 0, -1 and 8 and sent for any other status.
                if ("0".equals(dataLog.order_status)||"-1".equals(dataLog.order_status)||"8".equals(dataLog.order_status)) {
                    Toast.makeText(getActivity(), "当前状态不可催单", Toast.LENGTH_SHORT).show();
                } else {
                    requestReminder("client/order/cuidan", order_id);
                }
                break;
        }

    }

    /**
     * Used only to end the pull-to-refresh animation. Since doInBackground is empty, onPostExecute
     * follows almost at once on the UI thread.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Mirrors the register call in onCreate; the timer is cancelled too, so no further task
        // runs after destruction.
        EventBus.getDefault().unregister(this);
        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * Created on the thread that constructs the fragment and bound to that thread's looper, so
     * request runs there rather than on the Timer's thread. A message with what 1 is the only one
     * handled.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    request("client/member/order/log", false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on the Timer thread and does nothing but post message 1 to handler, using a new Message
     * on each run.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * A daemon Timer; cancel is final. initData must run at most once per fragment instance,
     * because scheduling the same TimerTask twice, or scheduling on a cancelled Timer, throws
     * IllegalStateException.
     */
    Timer timer = new Timer(true);
}
