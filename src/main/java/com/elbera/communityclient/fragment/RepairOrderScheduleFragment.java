/*
 * Shows the progress log of one repair order and the action buttons its current state allows. The
 * order id comes from the hosting details activity. lazyLoad does the first load once, when the
 * fragment is both visible and prepared; pull-down refresh and EventBus refresh events reload it
 * later without the spinner. Every request posts a JSON body holding only order_id and reports
 * back to onSuccesOperation, which dispatches on the request path. The log response fills dataLog,
 * which the button handlers and onClick read afterwards; cancel and confirm successes post a
 * refresh event that this fragment also receives, so the screen reloads after them.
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
import com.elbera.communityclient.activity.RepairOrderDetailsActivity;
import com.elbera.communityclient.adapter.OrderScheduleAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.DataLog;
import com.elbera.communityclient.model.Logs;
import com.elbera.communityclient.model.RefreshEvent;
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

public class RepairOrderScheduleFragment extends CustomerBaseFragment implements View.OnClickListener {
    private PullToRefreshScrollView scrollView;
    private String order_id;
    private List<Data> datas = new ArrayList<>();
  /**
   * Replaced, not filled, by each successful log response, then handed to the adapter.
   */
  private List<Logs> logs =  new ArrayList<>();
    private TextView mOrderStatusTv, mOrderTimeTv, mOrderTipTv,mCommonTv,mCancelOrder;
    private NoScrollListView mListView;
    private OrderScheduleAdapter scheduleAdapter;
    private LinearLayout mComplainLl;
    private LinearLayout mReminderLl;
    private RelativeLayout mRoot;
    /**
     * Set by initData once the refresh listener is attached; lazyLoad refuses to load before that.
     */
    private boolean isPrepared=false;
    /**
     * Set only at the end of a successful log response, so a failed or throwing response lets a
     * later lazyLoad call try again.
     */
    private boolean mHasLoadedOnce=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two, RefreshEvent posts reach
        // onEventMainThread.
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root's layout params are not resolved against any container and
        // nothing is attached here; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_order_schedule, null);
        // The host must be RepairOrderDetailsActivity, or this cast fails; order_id is read once
        // here and used by the requests below.
        RepairOrderDetailsActivity act = (RepairOrderDetailsActivity) getContext();
        order_id =  act.getId();
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        mRoot= (RelativeLayout) view.findViewById(R.id.rl_root_market);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.schedule_scrollView);
        mListView = (NoScrollListView) view.findViewById(R.id.order_schedule_listview);
        mOrderStatusTv = (TextView) view.findViewById(R.id.details_schedule_status);
        mCommonTv = (TextView) view.findViewById(R.id.tv_common_btn);
        mCancelOrder= (TextView) view.findViewById(R.id.run_details_exit_order);
        mOrderTimeTv = (TextView) view.findViewById(R.id.details_schedule_time);
        mOrderTipTv = (TextView) view.findViewById(R.id.details_schedule_tip);
        mComplainLl= (LinearLayout) view.findViewById(R.id.schedule_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl= (LinearLayout) view.findViewById(R.id.schedule_bottom_reminder);
        mReminderLl.setOnClickListener(this);
        scheduleAdapter = new OrderScheduleAdapter(getContext());
        mListView.setAdapter(scheduleAdapter);
        // Only pull-from-start is enabled, and onPullUpToRefresh is left empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * initData uses scrollView, so initView must already have run; it then marks the fragment
     * prepared and attempts the first load.
     */
    @Override
    public void initData() {


            scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // The time of this pull becomes the last-updated label, with date and time in
                    // abbreviated form.
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Reloads without the loading spinner; the reply goes through
                    // onSuccesOperation just like the first load.
                    request("client/member/order/log", false);
                    // Ends the pull indicator after an empty background step, so it closes right
                    // away instead of waiting for the request's reply.
                    new FinishRefresh().execute();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                }
            });
        isPrepared=true;
        lazyLoad();
    }

    /**
     * Posts {"order_id": ...} as a form field named data to the given path; isFirst only decides
     * whether a loading message is shown first. The reply arrives at onSuccesOperation or
     * onFailureOperation, and both dismiss the message for this path.
     */
    public void request(String htpp, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
        }
        HttpUtil.post(htpp, params, this);
    }

    /**
     * Same body as request but always behind a loading message; the order id comes from the
     * argument, and the reply is handled under client/order/confirm.
     */
    public void requestConfrimOrder(String htpp, String order_id) {
        RequestParams params = new RequestParams(this);

        ProgressHUD.showLoadingMessage(getActivity(),"请稍等...",false);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(htpp, params, this);
    }

    /**
     * Loads only when the fragment is visible (isVisible comes from the base fragment), is
     * prepared by initData and has not loaded yet; this first load shows the spinner.
     */
    protected void lazyLoad() {
        if(isVisible==false||isPrepared==false||mHasLoadedOnce==true){
            return;
        }
        else{
            request("client/member/order/log",true);
        }

    }

    /**
     * Dispatches on the request path. Each handled case closes the loading message before reading
     * the response, and each catches any exception, shows a generic error toast and writes the
     * exception to the crash file.
     */
    @Override
    public void onSuccesOperation(String htpp, ApiResponse apiResponse) {
        super.onSuccesOperation(htpp, apiResponse);
        switch (htpp) {
            case "client/member/order/log":
                ProgressHUD.dismiss();
                try {
                    // error "0" means success; any other value shows the server's message in a
                    // dialog and leaves mHasLoadedOnce false.
                    if (apiResponse.error.equals("0")) {
                        mRoot.setVisibility(View.VISIBLE);

                        // Kept in a field because the button listeners and onClick read it long
                        // after this response.
                        dataLog = apiResponse.data.log;
                        logs = dataLog.log;

                        mOrderStatusTv.setText(dataLog.order_status_label);
                        String time = Utils.convertDate(dataLog.dateline, "yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText("(" + time + "下单)");
                        mOrderTipTv.setText(dataLog.order_status_warning);
                        scheduleAdapter.setLogs(logs);
                        scheduleAdapter.notifyDataSetChanged();

                        // Cancelling is offered only for status "0", whatever the pay status;
                        // every other status hides it.
                        if ("0".equals(dataLog.order_status)) {
                            mCancelOrder.setVisibility(View.VISIBLE);
                            mCancelOrder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestCancelOrder("client/order/cancel",order_id);
                                }
                            });
                        }else {
                            mCancelOrder.setVisibility(View.GONE);
                        }
                        // Reset to the theme style and made visible on each response, because an
                        // earlier response may have grayed or hidden it; the chain below then
                        // gives it one role.
                        mCommonTv.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        mCommonTv.setVisibility(View.VISIBLE);

                         // Status "0" with pay_status "0" opens the first payment; status "0" with
                         // any other pay_status falls through to the final else and hides the
                         // button.
                         if ("0".equals(dataLog.order_status) && "0".equals(dataLog.pay_status)) {
                            mCommonTv.setText("去支付");
                             mCommonTv.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     // 支付
                                     Intent i = new Intent(getActivity(),OrderPayActivity.class);
                                     i.putExtra("pay","one");
                                     i.putExtra("type","weixiu");
                                     i.putExtra("order_id",dataLog.order_id);
                                     i.putExtra("amount",dataLog.amount);
                                     i.putExtra("you_hui",dataLog.order_youhui);
                                     startActivity(i);
                                     // The details activity is closed once the payment screen has
                                     // been started.
                                     getActivity().finish();

                                 }
                             });
                        } else if ("5".equals(dataLog.order_status) && Double.parseDouble(dataLog.danbao_amount) < Double.parseDouble(dataLog.jiesuan_price)){
                             mCommonTv.setText("需补差价");
                             mCommonTv.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     // 支付
                                     Intent i = new Intent(getActivity(),OrderPayActivity.class);
                                     i.putExtra("pay","two");
                                     i.putExtra("type","weixiu");
                                     i.putExtra("order_id",dataLog.order_id);
                                     // Amount due is jiesuan_price minus danbao_amount in two
                                     // decimals, e.g. 150.0 - 100.0 gives "50.00".
                                     i.putExtra("amount",Utils.setFormat("0.00",(Double.parseDouble(dataLog.jiesuan_price)-Double.parseDouble(dataLog.danbao_amount))+""));
                                     i.putExtra("you_hui","0.00");
                                     startActivity(i);
                                     getActivity().finish();

                                 }
                             });
                        }else if("5".equals(dataLog.order_status) && Double.parseDouble(dataLog.danbao_amount) >= Double.parseDouble(dataLog.jiesuan_price)){
                             mCommonTv.setVisibility(View.VISIBLE);
                             mCommonTv.setBackgroundResource(R.drawable.bg_btn_themecolor);
                             mCommonTv.setText("确认完成");
                             mCommonTv.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     // Uses dataLog's order id rather than the order_id field; on
                                     // success the confirm handler posts
                                     // repair_detail_order_refresh, which reloads this log.
                                     requestConfrimOrder("client/order/confirm",dataLog.order_id);
                                 }
                             });
                         } else if("8".equals(dataLog.order_status) && "0".equals(dataLog.comment_status)) {
                             //去评价
                             mCommonTv.setText("去评价");
                             mCommonTv.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     // Reached for status "8" with comment_status "0";
                                     // comment_status "1" takes the view branch below, and any
                                     // other value reaches the final else and hides the button.
                                     Intent i = new Intent(getActivity(),EvaluationPeopleActivity.class);
                                     i.putExtra("type","weixiu");
                                     i.putExtra("order_id",dataLog.order_id);
                                     i.putExtra("point", Global.jifen);
                                     getContext().startActivity(i);
                                 }
                             });
                         }else if("8".equals(dataLog.order_status) && "1".equals(dataLog.comment_status)){
                             //查看评价
                             mCommonTv.setText("查看评价");
                             mCommonTv.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     Intent i = new Intent();
                                     i.putExtra("type", "weixiu");
                                     // The view screen gets the fragment's order_id, whereas the
                                     // evaluate screen gets dataLog.order_id.
                                     i.putExtra("order_id", order_id);
                                     i.setClass(getActivity(), LookEvalutaionPeopleActivity.class);
                                     getContext().startActivity(i);
                                 }
                             });
                         }
                        else if("3".equals(dataLog.order_status) || "-1".equals(dataLog.order_status)){
                             // Statuses "3" and "-1" show the status label on a gray button, and
                             // the listener is cleared so an action set by an earlier response
                             // cannot fire.
                             mCommonTv.setBackgroundResource(R.drawable.bg_common_btn_gray);
                             mCommonTv.setText(dataLog.order_status_label);
                             mCommonTv.setOnClickListener(null);
                         }

                         else{
                             mCommonTv.setVisibility(View.GONE);
                         }
                        // Marked as loaded only after every view update above has succeeded, so an
                        // exception leaves lazyLoad free to load again.
                        mHasLoadedOnce=true;

                    } else {
                        LogUtils.e("HouseKeepOrderScheduleFragment", "失败");
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception localException) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(localException);
                }
                break;
            // Only a success code gives feedback; any other code just closes the loading message.
            // On success, the posted event makes onEventMainThread reload the log.
            case "client/order/cancel":
                ProgressHUD.dismiss();

                try{
                    if (apiResponse.error.equals("0")){
                        Toast.makeText(getActivity(),"取消订单成功",Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("repair_detail_order_refresh"));
                    }
                }catch (Exception localException){
                    Toast.makeText(getActivity(),R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(localException);
                }
              break;
            // Unlike cancel, a failure code here shows the server's message as a toast.
            case "client/order/confirm":
                ProgressHUD.dismiss();

                try{
                    if (apiResponse.error.equals("0")){
                        Toast.makeText(getActivity(),"确认订单成功",Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("repair_detail_order_refresh"));
                    }else{
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception localException){
                    Toast.makeText(getActivity(),R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(localException);
                }

                break;
            // The reminder only reports its outcome; it does not reload the log.
            case "client/order/cuidan":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")){
                        Toast.makeText(getActivity(),"催单成功",Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onFailureOperation(String action, String message, int http_code) {
        super.onFailureOperation(action, message, http_code);
        ProgressHUD.dismiss();
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. Both
     * repair_detail_order_refresh and order_pay_refresh reload the log without the spinner.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event){
        String  msg = event.getmMsg();
        if (msg.equals("repair_detail_order_refresh") || msg.equals("order_pay_refresh") ){
            request("client/member/order/log",false);
        }

    }
    /**
     * Posts the order id to the cancel path behind a loading message; the reply is handled under
     * client/order/cancel.
     */
    public void requestCancelOrder(String htpp, String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getActivity(),"正在取消订单...",false);
        HttpUtil.post(htpp, params, this);
    }

    /**
     * Same request shape, sent to the reminder path; the reply's error code decides whether the
     * toast reports success or shows the server's message.
     */
    public void requestReminder(String htpp, String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(getActivity(),"请稍等...",false);
        HttpUtil.post(htpp, params, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the register in onCreate; without it, the bus would keep delivering events to
        // a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Assigned only by a successful log response and null until then; both branches of onClick
     * read it.
     */
    DataLog dataLog;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.schedule_bottom_complain:  //我要投诉
                // Complaints are allowed only when pay_status is "1".
                if (dataLog.pay_status.equals("1")) {
                    Intent i = new Intent(getContext(), ComplainPeopleActivity.class);
                    i.putExtra("order_id", order_id);
                    startActivity(i);
                }else {
                    Toast.makeText(getActivity(),"当前状态不可投诉",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.schedule_bottom_reminder: //催单
                // Reminders are refused for statuses "0", "-1" and "8" and sent for any other
                // status.
                if (dataLog.order_status.equals("0") || dataLog.order_status.equals("-1") || dataLog.order_status.equals("8")) {
                    Toast.makeText(getActivity(),"当前状态不可催单",Toast.LENGTH_SHORT).show();
                }else {
                    requestReminder("client/order/cuidan",order_id);
                }

                break;
        }
    }


    /**
     * An AsyncTask with no background work, used only so that onRefreshComplete runs on the main
     * thread in onPostExecute after one pass through the executor.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            scrollView.onRefreshComplete();
        }

    }
}
