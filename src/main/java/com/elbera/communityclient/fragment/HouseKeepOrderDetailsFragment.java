/*
 * Loads one order from client/member/order/detail and fills a pull-to-refresh scroll view with its
 * status, contact rows, staff rows, deposit and photos. onCreateView takes the order id from the
 * hosting activity. initData then wires pull-to-refresh and calls lazyLoad, which sends the first
 * request only once the tab is both visible and prepared. The detail request and the cancel
 * request both answer through onSuccesOperation, which switches on the url. A successful cancel
 * posts a RefreshEvent that this same fragment receives, and that reloads the details; payment and
 * repair refresh events reload them too.
 */
package com.elbera.communityclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.HouseKeepOrderDetailsActivity;
import com.elbera.communityclient.adapter.PhotosAdapter;
import com.elbera.communityclient.adapter.RepairCommonAdapter;
import com.elbera.communityclient.model.Details;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollGridView;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家政订单详情页的“订单详情”标签：订单号、联系人与服务时间、服务人员、服务内容、定金和照片。
 * 待接单时可取消；取消、支付后经 RefreshEvent 重新加载。支付、评价等操作在“订单进度”标签中。
 */
public class HouseKeepOrderDetailsFragment extends CustomerBaseFragment {

    private PullToRefreshScrollView scrollView;
    private View mRootLl;
    private TextView mOrderNum, mOrderTime, mOrderStatusTv, mOrderTipTv, mCancelTv;
    private TextView mServerContentTv, mAssureDescTv, mAssureMoneyTv;
    private RepairCommonAdapter mContactMessageAdapter, mServerAdapter;
    private NoScrollListView mServerMesageLv;
    private NoScrollGridView gridView;
    private PhotosAdapter photoAdapter;
    /**
     * isPrepared turns true once initData has wired the views. mHasLoadedOnce turns true only
     * after a detail response has been shown without error, so a failed first load is tried again
     * by the next lazyLoad.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private String order_id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment stays registered from onCreate until onDestroy, so refresh events reach it
        // while its tab is not shown as well.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_keep_order_details, null);
        // The host must be a HouseKeepOrderDetailsActivity; any other host makes this cast throw.
        HouseKeepOrderDetailsActivity act = (HouseKeepOrderDetailsActivity) getContext();
        order_id = act.getId();
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.detail_scrollview);
        mRootLl = view.findViewById(R.id.ll_root);
        mOrderNum = (TextView) view.findViewById(R.id.tv_order_number);
        mOrderTime = (TextView) view.findViewById(R.id.details_time);
        mOrderStatusTv = (TextView) view.findViewById(R.id.details_status);
        mOrderTipTv = (TextView) view.findViewById(R.id.details_tip);
        mCancelTv = (TextView) view.findViewById(R.id.details_exit_order);
        mServerContentTv = (TextView) view.findViewById(R.id.tv_server_content);
        mAssureDescTv = (TextView) view.findViewById(R.id.tv_assure_money_desc);
        mAssureMoneyTv = (TextView) view.findViewById(R.id.tv_assure_money);
        NoScrollListView contactLv = (NoScrollListView) view.findViewById(R.id.house_keep_details_contact);
        // The contact list keeps this one adapter for its whole life and is refreshed with
        // notifyDataSetChanged. The staff adapter is attached only in showOrder.
        mContactMessageAdapter = new RepairCommonAdapter(getActivity(), 0);
        contactLv.setAdapter(mContactMessageAdapter);
        mServerMesageLv = (NoScrollListView) view.findViewById(R.id.house_keep_details_server);
        mServerAdapter = new RepairCommonAdapter(getActivity(), 1);
        gridView = (NoScrollGridView) view.findViewById(R.id.gv_keep_details);
        photoAdapter = new PhotosAdapter(getActivity());
        gridView.setAdapter(photoAdapter);
        // Only a pull down from the top triggers a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads without the loading dialog, and onRefreshComplete in either
                // callback ends the gesture.
                request("client/member/order/detail", false);
            }
        });
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Waits until the tab is visible and initData has run, and stops for good once a load has
        // succeeded.
        if (!isVisible || !isPrepared || mHasLoadedOnce) return;
        request("client/member/order/detail", true);
    }

    // 详情和取消都只提交 order_id
    private void request(String url, boolean showHud) {
        // Both endpoints take a single form field "data" that holds a JSON object with only
        // order_id, for example {"order_id":"42"}.
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        // The cancel path shows its own message before calling, so it passes false.
        if (showHud) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据", false);
        }
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // The dialog is dismissed for every url, which also closes the cancel dialog.
        ProgressHUD.dismiss();
        switch (url) {
            case "client/member/order/detail":
                scrollView.onRefreshComplete();
                try {
                    // An error of "0" means success. Any other code shows the server's message in
                    // a dialog, and mHasLoadedOnce stays false.
                    if (apiResponse.error.equals("0")) {
                        showOrder(apiResponse.data.order);
                        mHasLoadedOnce = true;
                    } else {
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cancel":
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
                    // The fragment receives its own event in onEventMainThread and reloads. The
                    // cancel link then hides once order_status is no longer 0.
                    EventBus.getDefault().post(new RefreshEvent("house_detail_order_refresh"));
                } else {
                    Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showOrder(Order order) {
        Details details = order.detail;
        Staff staff = order.staff;
        mRootLl.setVisibility(View.VISIBLE);
        mOrderStatusTv.setText(order.order_status_label);
        mOrderTipTv.setText(order.order_status_warning);
        // 待接单时可取消
        if (order.order_status == 0) {
            mCancelTv.setVisibility(View.VISIBLE);
            // The listener is set again on every reload. It sends the same order_id body, but to
            // the cancel url.
            mCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressHUD.showLoadingMessage(getActivity(), "正在申请退单", false);
                    request("client/order/cancel", false);
                }
            });
        } else {
            mCancelTv.setVisibility(View.GONE);
        }
        mOrderNum.setText("订单号：" + order.order_id);
        // dateline is a count of seconds since 1970 given as text; convertDate multiplies it by
        // 1000 before formatting.
        mOrderTime.setText("(" + Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm") + "下单)");
        // 联系人、电话、地址、服务时间、支付方式，顺序与适配器一致
        List<String> contact = new ArrayList<>();
        contact.add(order.contact);
        contact.add(order.mobile);
        contact.add(order.addr);
        contact.add(Utils.convertDate(details.fuwu_time, "yyyy-MM-dd HH:mm"));
        contact.add(order.pay_code);
        mContactMessageAdapter.setContactMessage(contact);
        mContactMessageAdapter.notifyDataSetChanged();
        // staff_id 为 "0" 表示还未指派
        List<String> serverInfo = new ArrayList<>();
        // With no staff object the list stays empty. Otherwise the list holds either one
        // placeholder row or two rows: name and mobile.
        if (staff != null) {
            if ("0".equals(staff.staff_id)) {
                serverInfo.add("等待系统指派人员");
            } else {
                serverInfo.add(staff.name);
                serverInfo.add(staff.mobile);
            }
        }
        mServerAdapter.setServerInfo(serverInfo);
        // The adapter is set again rather than notified, so the list is rebuilt from serverInfo on
        // every reload.
        mServerMesageLv.setAdapter(mServerAdapter);
        mServerContentTv.setText(order.intro);
        // A pay_status of 0 labels the deposit unpaid, and any other value labels it paid.
        mAssureDescTv.setText(order.pay_status == 0 ? "定金(未支付)" : "定金(已支付)");
        mAssureMoneyTv.setText("￥" + details.danbao_amount);
        // A null photo list hides the grid, while an empty list keeps the grid visible with no
        // cells.
        if (order.photos != null) {
            gridView.setVisibility(View.VISIBLE);
            photoAdapter.setPhotos(order.photos);
            photoAdapter.notifyDataSetChanged();
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int errorCode) {
        super.onFailureOperation(url, msg, errorCode);
        ProgressHUD.dismiss();
        // A pending pull is ended on failure as well as on success.
        scrollView.onRefreshComplete();
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Only these three messages reload the order, and they do it without the loading dialog.
        if (msg.equals("house_detail_order_refresh") || msg.equals("order_pay_refresh")
                || msg.equals("repair_detail_order_refresh")) {
            request("client/member/order/detail", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate, so no event reaches the fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
