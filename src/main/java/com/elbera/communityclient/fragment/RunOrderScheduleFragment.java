/*
 * Shows the progress timeline of one errand order and a single action button that matches the
 * order's current state. The order id comes from the host activity when the view is built;
 * initData wires pull-to-refresh and calls lazyLoad, which fetches the order log once the fragment
 * is visible. Every request posts a JSON object holding order_id as the form field "data" through
 * HttpUtil, with this fragment as the callback, and onSuccesOperation branches on the url to
 * update the screen. The log response fills dataLog, which the button and bottom-bar handlers
 * later read. EventBus events from cancel and payment flows trigger a fresh load of the log.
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
import com.elbera.communityclient.activity.LookEvalutaionPeopleActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.activity.RunOrderDetailsActivity;
import com.elbera.communityclient.adapter.OrderScheduleAdapter;
import com.elbera.communityclient.model.DataLog;
import com.elbera.communityclient.model.Logs;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RunOrderScheduleFragment extends CustomerBaseFragment implements View.OnClickListener {


    private RelativeLayout mRootRl;
    /**
     * Log entries from the latest log response; replaced wholesale on each success and handed to
     * the adapter.
     */
    private List<Logs> logs = new ArrayList<>();
    private TextView mOrderStatusTv, mOrderTimeTv, mOrderTipTv, mCommonBtn, mCancelOrderTv;
    private LinearLayout mComplainLl, mReminderLl;
    NoScrollListView mListView;
    OrderScheduleAdapter scheduleAdapter;
    private PullToRefreshScrollView scrollView;
    private String order_id;
    /**
     * Set only at the end of initData, so lazyLoad cannot request before the refresh listener and
     * views exist.
     */
    private boolean isPrepared = false;
    /**
     * Set after the first successful log response so lazyLoad fetches only once; pull-to-refresh
     * and events bypass this flag.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Null until the first log response succeeds; the click handlers in onClick dereference it.
     */
    DataLog dataLog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so events reach this fragment only for its
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_schedule, null);
        // The host must be RunOrderDetailsActivity, otherwise this cast throws ClassCastException;
        // order_id has to be set here before initData or any request runs.
        RunOrderDetailsActivity act = (RunOrderDetailsActivity) getContext();
        order_id = act.getId();
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        mRootRl = (RelativeLayout) view.findViewById(R.id.rl_root_market);
        mOrderStatusTv = (TextView) view.findViewById(R.id.details_schedule_status);
        mOrderTimeTv = (TextView) view.findViewById(R.id.details_schedule_time);
        mOrderTipTv = (TextView) view.findViewById(R.id.details_schedule_tip);
        mCommonBtn = (TextView) view.findViewById(R.id.tv_common_btn);
        mCancelOrderTv = (TextView) view.findViewById(R.id.run_details_exit_order);

        mComplainLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_reminder);
        mReminderLl.setOnClickListener(this);

        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.schedule_scrollView);
        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = (NoScrollListView) view.findViewById(R.id.order_schedule_listview);
        // The adapter starts empty and gets its logs, indices and staff only in the log success
        // branch.
        scheduleAdapter = new OrderScheduleAdapter(getContext());
        mListView.setAdapter(scheduleAdapter);
    }

    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Builds the "last updated" label from the current time with date, time and
                // abbreviated fields.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passes false so a pull does not show the blocking progress dialog over the
                // refresh animation.
                request("client/member/order/log", false);
                // Ends the refresh animation once the empty background step finishes, independent
                // of when the log response arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // The flag must be set before lazyLoad, which returns early while it is false.
        isPrepared = true;
        lazyLoad();

    }

    /**
     * Posts the order id to url; isFirst true (from lazyLoad) shows a non-cancelable loading
     * dialog that the success or failure callback dismisses.
     */
    public void request(String url, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For an order id of "12" this yields {"order_id":"12"}, sent as the single form part
        // "data".
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据", false);
        }
        HttpUtil.post(url, params, this);

    }

    // Ends the pull-to-refresh animation on the UI thread after an empty background step
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }

    /**
     * Sends no loading dialog, so the cancel branch of onSuccesOperation has nothing to dismiss.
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
        HttpUtil.post(url, params, this);
    }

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
        // The dialog shown here is dismissed in the cuidan branch of onSuccesOperation or in
        // onFailureOperation.
        ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * Used by every confirm button variant; the loading dialog is closed in the confirm branch or
     * on failure.
     */
    public void requestConfrimOrder(String url, String order_id) {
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
        switch (url) {
            case "client/member/order/log":
                // Dismissed first because the initial load shows a loading dialog; the refresh and
                // event paths show none.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        mRootRl.setVisibility(View.VISIBLE);
                        dataLog = apiResponse.data.log;
                        logs = dataLog.log;
                        Staff staff = dataLog.staff;
                        mOrderStatusTv.setText(dataLog.order_status_label);
                        mOrderTipTv.setText(dataLog.order_status_warning);
                        // The cancel link is offered only while order_status is "0"; any other
                        // status hides it again.
                        if ("0".equals(dataLog.order_status)) {
                            mCancelOrderTv.setVisibility(View.VISIBLE);
                            mCancelOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCancelOrder("client/order/cancel", order_id);
                                }
                            });
                        } else
                            mCancelOrderTv.setVisibility(View.GONE);
                        // The button is made visible and reset to the theme background on every
                        // response, because a later branch may switch it to gray.
                        mCommonBtn.setVisibility(View.VISIBLE);
                        mCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        // The branches are tested in order and the first match wins: unpaid new
                        // order, buy order with a price difference, buy order without one, non-buy
                        // order at status "4", then status "8" split by comment_status.
                        if (dataLog.order_status.equals("0") && dataLog.pay_status.equals("0")) {
                            mCommonBtn.setText("去支付");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), OrderPayActivity.class);
                                    i.putExtra("pay", "one");
                                    i.putExtra("type", "paotui");
                                    i.putExtra("order_id", dataLog.order_id);
                                    i.putExtra("amount", dataLog.amount);
                                    i.putExtra("you_hui", dataLog.order_youhui);
                                    startActivity(i);
                                    getActivity().finish();
                                }
                            });

                        } else if (dataLog.paotui_type.equals("buy") && dataLog.order_status.equals("5")
                                && Double.parseDouble(dataLog.danbao_amount) != Double.parseDouble(dataLog.jiesuan_amount)) {
                            mCommonBtn.setText("需补差价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), OrderPayActivity.class);
                                    i.putExtra("type", "paotui");
                                    i.putExtra("order_id", dataLog.order_id);
                                    // Charges only the difference: with danbao_amount "20.00" and
                                    // jiesuan_amount "25.50" the extra is "5.5", and the discount
                                    // is fixed at "0.00".
                                    i.putExtra("amount", "" + (Double.parseDouble(dataLog.jiesuan_amount) - Double.parseDouble(dataLog.danbao_amount)));
                                    i.putExtra("you_hui", "0.00");
                                    startActivity(i);
                                    getActivity().finish();
                                }
                            });
                        } else if (dataLog.paotui_type.equals("buy") && dataLog.order_status.equals("5")
                                && Double.parseDouble(dataLog.danbao_amount) == Double.parseDouble(dataLog.jiesuan_amount)) {
                            mCommonBtn.setText("确认完成");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestConfrimOrder("client/order/confirm", dataLog.order_id);
                                }
                            });


                        } else if (!dataLog.paotui_type.equals("buy") && "4".equals(dataLog.order_status)) {
                            mCommonBtn.setText("确认完成");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestConfrimOrder("client/order/confirm", dataLog.order_id);
                                }
                            });
                        } else if (dataLog.order_status.equals("8") && dataLog.comment_status.equals("0")) {
                            mCommonBtn.setText("去评价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unlike the payment intents, this one does not finish the
                                    // host activity, so the user returns here after reviewing.
                                    Intent i = new Intent(getActivity(), EvaluationPeopleActivity.class);
                                    i.putExtra("order_id", dataLog.order_id);
                                    i.putExtra("type", "paotui");
                                    getContext().startActivity(i);
                                }
                            });
                        } else if (dataLog.order_status.equals("8") && dataLog.comment_status.equals("1")) {
                            mCommonBtn.setText("查看评价");
                            mCommonBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    i.putExtra("type", "paotui");
                                    // Uses the fragment's order_id from the host rather than
                                    // dataLog.order_id, as the other branches do.
                                    i.putExtra("order_id", order_id);
                                    i.setClass(getActivity(), LookEvalutaionPeopleActivity.class);
                                    getContext().startActivity(i);
                                }
                            });
                        } else {
                            // Any state not matched above shows the server's status label on a
                            // gray button with no new click listener assigned.
                            mCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                            mCommonBtn.setText(dataLog.order_status_label);
                        }

                        // Formats the order's dateline as year-month-day hour:minute and wraps it
                        // in parentheses for the time view.
                        String time = Utils.convertDate(dataLog.dateline, "yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText("(" + time + "下单)");
                        // Collects log positions by source: for entries from user, staff, shop,
                        // staff, nums becomes [1, 3] and tags becomes [2].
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
                        scheduleAdapter.setLogs(logs);
                        scheduleAdapter.setNUm(nums, tags);
                        scheduleAdapter.setStaff(staff);
                        scheduleAdapter.notifyDataSetChanged();
                        // Set only after the view and adapter are fully updated, so a failed parse
                        // leaves lazyLoad free to try again.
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
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        // Posting this message makes this fragment's own subscriber reload the
                        // log, which refreshes the status and button.
                        EventBus.getDefault().post(new RefreshEvent("run_detail_order_refresh"));
                    } else
                        Utils.tipDialog(getActivity(), apiResponse.message);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cuidan":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // Success only shows a toast; the log is not reloaded after a reminder.
                        Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                    } else
                        Utils.tipDialog(getActivity(), apiResponse.message);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                        // Posts a refresh message that onEventMainThread here does not match, so
                        // the reload depends on other subscribers.
                        EventBus.getDefault().post(new RefreshEvent("repair_detail_order_refresh"));
                    } else
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismisses any loading dialog whatever the url; only codes 1003, 1001 and 1004 show a
        // dialog, and other codes fail silently here.
        ProgressHUD.dismiss();
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        } else if (code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent eventData) {
        String msg = eventData.getmMsg();
        // Reloads on a cancel refresh or a payment refresh, without the loading dialog; other
        // messages are ignored.
        if (msg.equals("run_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            request("client/member/order/log", false);
        }
    }

    @Override
    protected void lazyLoad() {
        // Runs the first load only when the base class reports the fragment visible, initData has
        // finished, and no load has succeeded yet.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        // The only caller that passes true, so just the first load shows the loading dialog.
        request("client/member/order/log", true);
    }

    @Override
    public void onDestroy() {
        // The unregister must follow every register from onCreate, otherwise EventBus keeps a
        // reference to the destroyed fragment.
        super.onDestroy();
        //取消订阅事件源
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_bottom_complain:
                // A complaint is allowed only when pay_status is "1"; this reads dataLog, which is
                // set only after a successful log response.
                if (dataLog.pay_status.equals("1")) {
                    Intent i = new Intent(getContext(), ComplainPeopleActivity.class);
                    i.putExtra("order_id", order_id);
                    startActivity(i);
                } else
                    Toast.makeText(getActivity(), "当前状态不可投诉", Toast.LENGTH_SHORT).show();
                break;
            case R.id.schedule_bottom_reminder:
                // A reminder is refused for statuses "0", "-1" and "8"; every other status sends
                // the request and shows the waiting dialog.
                if (dataLog.order_status.equals("0") || dataLog.order_status.equals("-1") || dataLog.order_status.equals("8"))
                    Toast.makeText(getActivity(), "当前状态不可催单", Toast.LENGTH_SHORT).show();
                else
                    requestReminder("client/order/cuidan", order_id);
                break;
        }
    }
}
