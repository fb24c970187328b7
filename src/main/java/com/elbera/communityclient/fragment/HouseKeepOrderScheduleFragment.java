/*
 * Shows the progress log and status of one housekeeping order, and offers the next action that
 * fits its state. The order id comes from the hosting details activity when the view is created.
 * Every request posts it as JSON in a "data" form field through HttpUtil, with this fragment as
 * the callback, and the responses come back to onSuccesOperation, which branches on the API path.
 * A successful log load fills the shared dataLog field, which the button listeners and onClick
 * read later. A successful cancel or confirm posts a RefreshEvent; this fragment is registered on
 * EventBus for its whole life, receives that event and answers it by reloading the log.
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
import com.elbera.communityclient.activity.ComplainPeopleActivity;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.HouseKeepOrderDetailsActivity;
import com.elbera.communityclient.activity.LookEvalutaionPeopleActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.adapter.OrderScheduleAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.DataLog;
import com.elbera.communityclient.model.Logs;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.LogUtils;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseKeepOrderScheduleFragment extends CustomerBaseFragment implements View.OnClickListener {
    private NoScrollListView mListView;
    private PullToRefreshScrollView scrollView;
    private List<Data> datas = new ArrayList<>();
    private List<Logs> logs = new ArrayList<>();
    private OrderScheduleAdapter scheduleAdapter;
    private TextView mOrderStatusTv, mCommonTv, mCancelOrder, mOrderTimeTv, mOrderTipTv;
    private LinearLayout mComplainLl, mReminderLl;
    private RelativeLayout mRoot;
    /**
     * Set once initData has installed the refresh listener; lazyLoad does nothing until then.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after a log response with error "0", so a failed or rejected first load
     * lets lazyLoad try again; reloads from pull-down or from events ignore this flag.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Filled in onCreateView from the host activity and sent as the order key by request, cancel
     * and reminder; several button actions use dataLog.order_id from the loaded log instead.
     */
    private String order_id;
    /**
     * Last successfully loaded log; null until the first load with error "0", and read by the
     * action buttons and onClick.
     */
    DataLog dataLog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so refresh events reach this fragment for as long
        // as it exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_schedule, null);
        // The cast requires the host to be HouseKeepOrderDetailsActivity; any other host throws
        // ClassCastException here. order_id must be set here before any request is built.
        HouseKeepOrderDetailsActivity act = (HouseKeepOrderDetailsActivity) getContext();
        order_id = act.getId();
        initView(v);
        onCrash();
        return v;
    }

    private void initView(View v) {
        mRoot = (RelativeLayout) v.findViewById(R.id.rl_root_market);
        scrollView = (PullToRefreshScrollView) v.findViewById(R.id.schedule_scrollView);
        mListView = (NoScrollListView) v.findViewById(R.id.order_schedule_listview);
        mOrderStatusTv = (TextView) v.findViewById(R.id.details_schedule_status);
        mCommonTv = (TextView) v.findViewById(R.id.tv_common_btn);
        mCancelOrder = (TextView) v.findViewById(R.id.run_details_exit_order);
        mOrderTimeTv = (TextView) v.findViewById(R.id.details_schedule_time);
        mOrderTipTv = (TextView) v.findViewById(R.id.details_schedule_tip);
        mComplainLl = (LinearLayout) v.findViewById(R.id.schedule_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl = (LinearLayout) v.findViewById(R.id.schedule_bottom_reminder);
        mReminderLl.setOnClickListener(this);
        scheduleAdapter = new OrderScheduleAdapter(getContext());
        mListView.setAdapter(scheduleAdapter);
        // Only pull-down is enabled, so the empty onPullUpToRefresh below is not reached by a
        // gesture.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down reload passes false, so no loading dialog is shown; the response
                // still calls dismiss.
                request("client/member/order/log", false);
                // FinishRefresh ends the pull indicator as soon as its empty background step
                // returns, not when the response arrives, so the header can close before the list
                // updates.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // isPrepared must be set before lazyLoad runs, or the first load would be skipped.
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Builds {"order_id": order_id} as the "data" form field and posts it to api; b decides
     * whether a blocking loading dialog is shown first.
     */
    public void request(final String api, boolean b) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        if (b) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(api, params, this);
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the inherited visibility flag is set, initData has run, and no load has
        // succeeded yet; this first load shows the loading dialog.
        if (!isVisible || !isPrepared || mHasLoadedOnce) {
            return;
        }

        request("client/member/order/log", true);
    }

    @Override
    public void onSuccesOperation(String api, ApiResponse operatingPageResult) {
        super.onSuccesOperation(api, operatingPageResult);
        switch (api) {
            case "client/member/order/log":
                // The dialog is dismissed for every log response, including pull-down loads that
                // never showed one.
                ProgressHUD.dismiss();
                try {
                    // Any exception in this branch, such as a number that fails to parse, ends in
                    // the catch below, which shows a toast and saves the crash info instead of
                    // crashing the screen.
                    if (operatingPageResult.error.equals("0")) {
                        // mRoot becomes visible only after a successful load.
                        mRoot.setVisibility(View.VISIBLE);
                        dataLog = operatingPageResult.data.log;
                        final Staff staff = dataLog.staff;
                        logs = dataLog.log;
                        mOrderStatusTv.setText(dataLog.order_status_label);
                        String s = Utils.convertDate(dataLog.dateline, "yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText("(" + s + "下单" + ")");
                        mOrderTipTv.setText(dataLog.order_status_warning);
                        // nums collects the positions of logs whose from is "staff", and tags
                        // those whose from is "shop"; the adapter gets both with the logs. For
                        // froms ["staff", "shop", "staff"], nums is [0, 2] and tags is [1]; an
                        // entry with any other from is in neither.
                        List<Integer> nums = new ArrayList<>();
                        List<Integer> tags = new ArrayList<>();
                        for (int i = 0; i < logs.size(); i++) {
                            if (logs.get(i).from.equals("staff")) {
                                nums.add(i);
                            }
                            if (logs.get(i).from.equals("shop")) {
                                tags.add(i);
                            }
                        }
                        // Logs, index lists and staff are all set before a single
                        // notifyDataSetChanged redraws the list.
                        scheduleAdapter.setLogs(logs);
                        scheduleAdapter.setNUm(nums, tags);
                        scheduleAdapter.setStaff(staff);
                        scheduleAdapter.notifyDataSetChanged();

                        // Only status "0" shows the cancel button; each successful load binds its
                        // listener again, and that listener cancels order_id.
                        if ("0".equals(dataLog.order_status)) {
                            mCancelOrder.setVisibility(View.VISIBLE);
                            mCancelOrder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCancelOrder("client/order/cancel", order_id);
                                }
                            });
                        } else {
                            mCancelOrder.setVisibility(View.GONE);
                        }
                        // The main button is reset to the theme background and made visible on
                        // every load, and each branch below then overrides its text, background,
                        // visibility or listener. The chain is tested in order, so status "0" with
                        // pay_status "0" is matched before any later status test.
                        mCommonTv.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        mCommonTv.setVisibility(View.VISIBLE);
                        if ("0".equals(dataLog.order_status) && "0".equals(dataLog.pay_status)) {
                            mCommonTv.setText("去支付");
                            mCommonTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Payment opens with pay "one" and the order's amount and
                                    // discount, and the host activity finishes, so going back from
                                    // payment does not return to this screen.
                                    Intent intent = new Intent(getActivity(), OrderPayActivity.class);
                                    intent.putExtra("pay", "one");
                                    intent.putExtra("type", "house");
                                    intent.putExtra("order_id", dataLog.order_id);
                                    intent.putExtra("amount", dataLog.amount);
                                    intent.putExtra("you_hui", dataLog.order_youhui);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        } else if (dataLog.order_status.equals("4")) {
                            // Status "4" shows a gray label, and this branch sets no listener.
                            mCommonTv.setBackgroundResource(R.drawable.bg_common_btn_gray);
                            mCommonTv.setText("待结算");
                        } else if ("5".equals(dataLog.order_status)
                                && (Double.parseDouble(dataLog.danbao_amount) < Double.parseDouble(dataLog.jiesuan_price))) {
                            // Chosen when status is "5" and danbao_amount, parsed as a double, is
                            // below jiesuan_price, e.g. 80 and 95.5; the button opens a second
                            // payment ("two") for the difference with no discount.
                            mCommonTv.setText("需补差价");
                            mCommonTv.setVisibility(View.VISIBLE);
                            mCommonTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), OrderPayActivity.class);
                                    // Like the first payment, this finishes the host activity
                                    // after starting the payment screen.
                                    intent.putExtra("pay", "two");
                                    intent.putExtra("type", "house");
                                    intent.putExtra("order_id", dataLog.order_id);
                                    // The amount is the settlement price minus the guaranteed
                                    // amount in two decimals. For example, 120.00 - 100.00
                                    // gives "20.00".
                                    intent.putExtra("amount", Utils.setFormat("0.00", "" + (Float.parseFloat(dataLog.jiesuan_price) - Float.parseFloat(dataLog.danbao_amount))));
                                    intent.putExtra("you_hui", "0.00");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                        } else if ("5".equals(dataLog.order_status)
                                && (Double.parseDouble(dataLog.danbao_amount) >= Double.parseDouble(dataLog.jiesuan_price))) {
                            // The opposite case for status "5": when danbao_amount is at least
                            // jiesuan_price, e.g. 100 and 100, the user confirms completion
                            // instead of paying.
                            mCommonTv.setText("确认完成");
                            mCommonTv.setVisibility(View.VISIBLE);
                            mCommonTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming uses the dataLog.order_id from this load; a
                                    // successful confirm posts a refresh event, which reloads the
                                    // log.
                                    requestConfrimOrder("client/order/confirm", dataLog.order_id);
                                }
                            });
                        } else if ("8".equals(dataLog.order_status) && "0".equals(dataLog.comment_status)) {
                            // Status "8" with comment_status "0" opens the evaluation screen and
                            // passes Global.jifen as the points.
                            mCommonTv.setText("去评价");
                            mCommonTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), EvaluationPeopleActivity.class);
                                    intent.putExtra("type", "house");
                                    intent.putExtra("order_id", dataLog.order_id);
                                    intent.putExtra("point", Global.jifen);
                                    getContext().startActivity(intent);
                                }
                            });
                        } else if ("8".equals(dataLog.order_status) && "1".equals(dataLog.comment_status)) {
                            // Status "8" with comment_status "1" opens the screen that shows the
                            // existing evaluation.
                            mCommonTv.setText("查看评价");
                            mCommonTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent();
                                    it.putExtra("type", "house");
                                    it.putExtra("order_id", order_id);
                                    it.setClass(getActivity(), LookEvalutaionPeopleActivity.class);
                                    getContext().startActivity(it);

                                }
                            });
                        } else if ("3".equals(dataLog.order_status) || "-1".equals(dataLog.order_status)) {
                            // Statuses "3" and "-1" show the status label on a gray button and
                            // clear any listener left from an earlier load.
                            mCommonTv.setBackgroundResource(R.drawable.bg_common_btn_gray);
                            mCommonTv.setText(dataLog.order_status_label);
                            mCommonTv.setOnClickListener(null);
                        } else {
                            // Any other status hides the main button.
                            mCommonTv.setVisibility(View.GONE);
                        }
                        // Set only here, at the end of a fully processed success, so an exception
                        // above leaves it false.
                        mHasLoadedOnce = true;
                    } else {
                        // A non-"0" error leaves the view and flag unchanged and shows the server
                        // message in a dialog.
                        LogUtils.e("HouseKeepOrderScheduleFragment", "失败");
                        Utils.tipDialog(getActivity(), operatingPageResult.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cancel":
                ProgressHUD.dismiss();
                try {
                    if (operatingPageResult.error.equals("0")) {
                        Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        String message = "house_detail_order_refresh";
                        // This fragment receives the event in onEventMainThread and reloads the
                        // log with the dialog shown.
                        EventBus.getDefault().post(new RefreshEvent(message));
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // The reminder response only toasts success or the server message; it does not reload.
            case "client/order/cuidan":
                ProgressHUD.dismiss();
                try {
                    if (operatingPageResult.error.equals("0")) {
                        Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), operatingPageResult.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try {
                    if (operatingPageResult.error.equals("0")) {
                        Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                        String message = "house_detail_order_refresh";
                        // Same refresh message as cancel, so the status and buttons are rebuilt
                        // after confirmation.
                        EventBus.getDefault().post(new RefreshEvent(message));
                    } else {
                        Toast.makeText(getActivity(), operatingPageResult.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * Same payload as request, but it always shows the dialog, here before the params are built;
     * the status "5" confirm button calls it.
     */
    public void requestConfrimOrder(String url, String order_id) {
        RequestParams params = new RequestParams(this);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Every failed request, whatever its path, dismisses the loading dialog after the
        // inherited handling.
        ProgressHUD.dismiss();
    }

    /**
     * Runs an empty background step only so that onPostExecute can call onRefreshComplete on the
     * UI thread and end the pull indicator.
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

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Reacts to the "house_detail_order_refresh" messages this fragment posts and to
        // "order_pay_refresh"; other messages are ignored. The reload ignores mHasLoadedOnce and
        // shows the dialog.
        if (msg.equals("house_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            request("client/member/order/log", true);
        }
    }


    //取消订单
    public void requestCancelOrder(String url, String order_id) {
        // The result arrives in the "client/order/cancel" case of onSuccesOperation.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getActivity(), "正在取消订单...", false);
        HttpUtil.post(url, params, this);
    }

    //催单
    public void requestReminder(String url, String order_id) {
        // The result arrives in the "client/order/cuidan" case of onSuccesOperation.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference and go on delivering events to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_bottom_complain:
                // Complaints open only when the loaded pay_status is "1"; any other value shows a
                // toast saying the current state cannot take a complaint.
                if (dataLog.pay_status.equals("1")) {
                    Intent intent = new Intent(getContext(), ComplainPeopleActivity.class);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "当前状态不可投诉", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.schedule_bottom_reminder:
                // Reminders are refused for statuses "0", "-1" and "8", and every other status
                // sends a reminder request; both buttons read dataLog, so they rely on a completed
                // log load.
                if (dataLog.order_status.equals("0") || dataLog.order_status.equals("-1") || dataLog.order_status.equals("8")) {
                    Toast.makeText(getActivity(), "当前状态不可催单", Toast.LENGTH_SHORT).show();
                } else {
                    requestReminder("client/order/cuidan", order_id);
                }
                break;
        }
    }
}
