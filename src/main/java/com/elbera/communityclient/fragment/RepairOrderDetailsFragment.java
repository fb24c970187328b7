/*
 * Shows one repair order's details and the actions allowed for its current state. Every request
 * posts a form field "data" holding a JSON object with the order id, and passes this fragment as
 * the callback. Replies come back to onSuccesOperation, which switches on the same url string. A
 * detail reply fills every view and picks one action button from order_status, pay_status and the
 * amounts. Cancel and confirm successes post a RefreshEvent that this fragment also receives,
 * which reloads the details. onCreateView must read order_id from the host activity before
 * initData lets lazyLoad send the first request.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import com.elbera.communityclient.adapter.PhotosAdapter;
import com.elbera.communityclient.adapter.RepairCommonAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Details;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.Photos;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.model.Voices;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NMediaManager;
import com.elbera.communityclient.widget.NoScrollGridView;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairOrderDetailsFragment extends CustomerBaseFragment implements View.OnClickListener {

    private PullToRefreshScrollView scrollView;
    /**
     * Becomes true only at the end of initData, once the refresh listener is attached; lazyLoad
     * sends nothing before that.
     */
    private boolean isPrepared = false;
    /**
     * Set only after a detail reply has been fully applied, so a failed or throwing first load
     * leaves it false and lets lazyLoad try again.
     */
    private boolean mHasLoadedOnce = false;
    private RelativeLayout mRootRl;
    private TextView mOrderNum;
    private TextView mOrderTime;
    private TextView mOrderStatusTv;
    private TextView mOrderTipTv;
    private TextView mCancelTv;
    private TextView mTimeTv;
    private NoScrollListView mContactMessageLv;
    private RepairCommonAdapter mContactMessageAdapter;
    private NoScrollListView mSendMsgLv;
    private RepairCommonAdapter mDispatchAdapter;
    private NoScrollListView mServerMesageLv;
    private RepairCommonAdapter mServerAdapter;
    private TextView mServerContentTv;
    private TextView mAssureDescTv;
    private TextView mAssureMoneyTv;
    private NoScrollGridView gridView;
    private TextView mCommonOrderTv;
    private LinearLayout mComplainLl;
    private LinearLayout mReminderLl;
    private RelativeLayout sound_file;
    private TextView mVoiceTimeTv;
    private View animView;
    /**
     * Holds the order from the latest successful detail reply and is null until then; the click
     * handlers read this field at click time, not a copy.
     */
    Order order;
    private PhotosAdapter photoAdapter;
    /**
     * Comes from the host activity and is sent with every request except confirm and the pay
     * screen, which use order.order_id.
     */
    private String order_id;

    /**
     * Registering here and unregistering in onDestroy keeps the subscription tied to the
     * fragment's lifetime rather than its view, so refresh events still arrive while the view is
     * rebuilt.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_order_details, null);
        // The host must be a RepairOrderDetailsActivity or this cast throws; the id is read here
        // so that it is set before any request is built.
        RepairOrderDetailsActivity act = (RepairOrderDetailsActivity) getContext();
        order_id = act.getId();
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.detail_scrollview);
        mRootRl = (RelativeLayout) view.findViewById(R.id.rl_root);

        mOrderNum = (TextView) view.findViewById(R.id.tv_order_number);
        mOrderTime = (TextView) view.findViewById(R.id.details_time);
        mOrderStatusTv = (TextView) view.findViewById(R.id.details_status);
        mOrderTipTv = (TextView) view.findViewById(R.id.details_tip);
        mCancelTv = (TextView) view.findViewById(R.id.details_exit_order);
        mTimeTv = (TextView) view.findViewById(R.id.tv_house_order_time);
        mServerContentTv = (TextView) view.findViewById(R.id.tv_server_content);
        mAssureDescTv = (TextView) view.findViewById(R.id.tv_assure_money_desc);
        mAssureMoneyTv = (TextView) view.findViewById(R.id.tv_assure_money);
        gridView = (NoScrollGridView) view.findViewById(R.id.gv_keep_details);
        // The grid adapter is created once, and each detail reply replaces its photo list instead
        // of attaching a new adapter.
        photoAdapter = new PhotosAdapter(getActivity());
        gridView.setAdapter(photoAdapter);
        mCommonOrderTv = (TextView) view.findViewById(R.id.tv_detail_common_btn);
        mComplainLl = (LinearLayout) view.findViewById(R.id.detail_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl = (LinearLayout) view.findViewById(R.id.detail_bottom_reminder);
        mReminderLl.setOnClickListener(this);
        sound_file = (RelativeLayout) view.findViewById(R.id.yuying);
        mVoiceTimeTv = (TextView) view.findViewById(R.id.tv_voice_time);
        animView = view.findViewById(R.id.id_recoder_anim);

        mContactMessageLv = (NoScrollListView) view.findViewById(R.id.house_keep_details_contact);
        // The contact adapter is attached to its list now, but the server adapter is attached to
        // its list only when a detail reply arrives.
        mContactMessageAdapter = new RepairCommonAdapter(getActivity(), 0);
        mContactMessageLv.setAdapter(mContactMessageAdapter);
        mServerMesageLv = (NoScrollListView) view.findViewById(R.id.house_keep_details_server);
        mServerAdapter = new RepairCommonAdapter(getActivity(), 1);

        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只出现下拉刷新


    }

    @Override
    public void initData() {
        // A pull-down stamps the label with the current date and time, reloads the details without
        // the blocking loading dialog, and then closes the refresh indicator.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                request("client/member/order/detail", false);
                // The task does no background work, so onPostExecute closes the indicator on the
                // main thread soon after the request is sent, without waiting for its reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // The flag is set after the listener is attached, and lazyLoad runs at once so a visible
        // fragment loads without waiting for another trigger.
        isPrepared = true;
        lazyLoad();


    }

    /**
     * Moves the onRefreshComplete call onto a later main-thread turn through the AsyncTask post
     * step; the background step returns null straight away.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            scrollView.onRefreshComplete();
        }

    }

    /**
     * Builds a body such as data={"order_id":"123"}; only isFirst shows the blocking loading
     * dialog, and pull-to-refresh or event reloads pass false to stay silent.
     */
    public void request(String url, boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // With a String value this put cannot fail in practice; if order_id is null, org.json
            // drops the key and the body becomes {}.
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
     * Uses the same body shape as request, but always shows the loading dialog; the reply is
     * handled in the cancel case of onSuccesOperation.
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
     * Sends the same order-id body to the reminder url; its reply only produces a toast and
     * changes no views.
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
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * Shows the dialog before building the body, unlike the other senders; this makes no
     * difference because nothing between them can block.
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
    protected void lazyLoad() {
        // All three guards must pass: the base class's isVisible flag, initData having run, and no
        // earlier complete detail load.
        if (!isVisible || !isPrepared || mHasLoadedOnce) return;
        request("client/member/order/detail", true);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // The url is the same literal the matching request used, so each case lines up with one of
        // the send methods above.
        switch (url) {
            case "client/member/order/detail":
                // The dialog is dismissed before the reply is checked, so it closes on server
                // errors and thrown exceptions alike.
                ProgressHUD.dismiss();
                try {
                    // Any error value other than "0" changes nothing, and the root layout is made
                    // visible only on this path.
                    if (apiResponse.error.equals("0")) {
                        mRootRl.setVisibility(View.VISIBLE);
                        List<String> contact = new ArrayList<>();
                        List<String> serverInfo = new ArrayList<>();
                        // The order is replaced on each success, so handlers set earlier read the
                        // latest order when they fire.
                        order = apiResponse.data.order;
                        Staff staff = order.staff;
                        Details details = order.detail;
                        List<String> sendMsg = new ArrayList<>();
                        List<Voices> voices = order.voice;
                        mOrderStatusTv.setText(order.order_status_label);
                        mOrderTipTv.setText(order.order_status_warning);
                        if (order.order_status == 0) {//待接单
                            mCancelTv.setVisibility(View.VISIBLE);
                            // The cancel link is shown and wired only while order_status is 0, and
                            // it is hidden for every other status.
                            mCancelTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCancelOrder("client/order/cancel", order_id);
                                }
                            });
                        } else {
                            mCancelTv.setVisibility(View.GONE);
                        }
                        mOrderNum.setText(order.order_id);
                        // Both dates use the same pattern; the order time fills two views, one of
                        // them wrapped in parentheses.
                        String time = Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm");
                        String serviceTime = Utils.convertDate(details.fuwu_time, "yyyy-MM-dd HH:mm");
                        mOrderTime.setText("(" + time + "下单)");
                        mTimeTv.setText(time + "下单");
                        // Entries are added in a fixed order (contact, mobile, addr, service time,
                        // pay_code) because the adapter gets them as one flat list.
                        contact.add(order.contact);
                        contact.add(order.mobile);
                        contact.add(order.addr);
                        contact.add(serviceTime);
                        contact.add(order.pay_code);
                        mContactMessageAdapter.setContactMessage(contact);
                        mContactMessageAdapter.notifyDataSetChanged();
                        mServerContentTv.setText(order.intro);

                        // A null staff leaves serverInfo empty; a staff_id of "0" gives one
                        // placeholder line, and any other id gives name then mobile.
                        if (staff != null) {
                            if ("0".equals(staff.staff_id)){
                                serverInfo.add("等待系统指派人员");
                            }else {
                                serverInfo.add(staff.name);
                                serverInfo.add(staff.mobile);
                            }

                        }
                        mServerAdapter.setServerInfo(serverInfo);
                        // The adapter is attached again on every reply, which rebinds the list to
                        // the new serverInfo.
                        mServerMesageLv.setAdapter(mServerAdapter);
                        // Both codes must be 0 for the unpaid label, so any non-zero order_status
                        // shows the paid label even when pay_status is 0.
                        if (order.pay_status == 0 && order.order_status == 0) {//定金未支付
                            mAssureDescTv.setText("定金(未支付)");
                        } else {//定金已支付
                            mAssureDescTv.setText("定金(已支付)");
                        }
                        List<Photos> photos;
                        // Only a null list hides the grid; an empty list keeps it visible with no
                        // cells.
                        if ((photos = order.photos) != null) {
                            gridView.setVisibility(View.VISIBLE);
                            photoAdapter.setPhotos(photos);
                            photoAdapter.notifyDataSetChanged();
                        } else {
                            gridView.setVisibility(View.GONE);
                        }
                        // danbao_amount is shown as received, with only the currency sign put in
                        // front of it.
                        mAssureMoneyTv.setText("￥" + details.danbao_amount);
                        if (voices != null && !voices.isEmpty()) {
                            // Only the first voice note is used. An empty list is treated like a
                            // missing one.
                            final Voices voice = voices.get(0);
                            // A voice entry whose path is empty is treated the same as having no
                            // voice at all.
                            if (Utils.isEmpty(voice.voice)) {
                                sound_file.setVisibility(View.GONE);
                                mVoiceTimeTv.setText("(无)");
                            } else {
                                sound_file.setVisibility(View.VISIBLE);
                                mVoiceTimeTv.setText(voice.voice_time + "s");
                                sound_file.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Before playback the previously animated view gets its
                                        // idle image back, and then the tapped row's own animation
                                        // view takes its place.
                                        if (animView != null) {
                                            animView.setBackgroundResource(R.drawable.audio1_l);
                                            animView = null;
                                        }
                                        animView = view.findViewById(R.id.id_recoder_anim);
                                        animView.setBackgroundResource(R.drawable.customer_audio_bg_l);//调队列里面的图片实现播放状态中
                                        // The cast works only if customer_audio_bg_l is an
                                        // animation-list drawable; the frames play until
                                        // completion swaps the background.
                                        AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                                        animation.start();

                                        // The row stops taking taps during playback, so a second
                                        // tap cannot start overlapping sounds; completion makes it
                                        // tappable again.
                                        sound_file.setClickable(false);
                                        // The full URL is the shared Api.IMAGE_ADDRESS prefix
                                        // followed by the relative voice path from the reply.
                                        NMediaManager.playSound(Api.IMAGE_ADDRESS + voice.voice, new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                animView.setBackgroundResource(R.drawable.audio1_l);
                                                sound_file.setClickable(true);
                                            }
                                        }, new MediaPlayer.OnErrorListener() {
                                            @Override
                                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                                // Returning false tells MediaPlayer the error was
                                                // not handled, so the player then calls the
                                                // completion listener, which restores the idle image
                                                // and re-enables the row.
                                                return false;
                                            }
                                        });

                                    }
                                });
                            }
                        } else {
                            sound_file.setVisibility(View.GONE);
                            mVoiceTimeTv.setText("(无)");
                        }

                        // Background and visibility are reset on each reply because an earlier
                        // reply may have grayed out or hidden the button.
                        mCommonOrderTv.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        mCommonOrderTv.setVisibility(View.VISIBLE);
                        if (order.order_status == 0 && order.pay_status == 0) {//待接单并且定金未支付，显示支付
                            mCommonOrderTv.setText("去支付");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(getActivity(), OrderPayActivity.class);
                                    i.putExtra("pay", "one");
                                    i.putExtra("type", "weixiu");
                                    i.putExtra("order_id", order.order_id);
                                    i.putExtra("amount", order.amount);
                                    i.putExtra("you_hui", order.order_youhui);
                                    startActivity(i);
                                    getActivity().finish();
                                }
                            });
                        } else if (order.order_status == 5 && Double.parseDouble(details.danbao_amount) < Double.parseDouble(details.jiesuan_price)) {
                            mCommonOrderTv.setText("需补差价");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(getActivity(), OrderPayActivity.class);
                                    // "two" marks a balance payment; the first payment uses "one"
                                    // and forwards the order's own amount and discount.
                                    i.putExtra("pay", "two");
                                    i.putExtra("type", "weixiu");
                                    i.putExtra("order_id", order.order_id);
                                    // The gap is settlement minus deposit in two decimals. For
                                    // example, 120.00 settlement and 50.00 deposit give "70.00".
                                    i.putExtra("amount", Utils.setFormat("0.00", "" + (Float.parseFloat(details.jiesuan_price) - Float.parseFloat(details.danbao_amount))));
                                    i.putExtra("you_hui", "0.00");
                                    startActivity(i);
                                    getActivity().finish();
                                }
                            });
                        } else if (order.order_status == 5 && Double.parseDouble(details.danbao_amount) >= Double.parseDouble(details.jiesuan_price)) {
                            mCommonOrderTv.setVisibility(View.VISIBLE);

                            mCommonOrderTv.setBackgroundResource(R.drawable.bg_btn_themecolor);
                            mCommonOrderTv.setText("确认完成");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestConfrimOrder("client/order/confirm", order.order_id);
                                }
                            });
                        } else if (order.order_status == 8 && order.comment_status.equals("0")) {
                            mCommonOrderTv.setText("去评价");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(getActivity(), EvaluationPeopleActivity.class);
                                    i.putExtra("type", "weixiu");
                                    i.putExtra("order_id", order.order_id);
                                    // Global.jifen is passed to the evaluation screen under the
                                    // key "point".
                                    i.putExtra("point",Global.jifen);
                                    getContext().startActivity(i);
                                }
                            });
                        } else if (order.order_status == 8 && order.comment_status.equals("1")) {
                            mCommonOrderTv.setText("查看评价");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent();
                                    i.putExtra("type", "weixiu");
                                    i.putExtra("order_id", order_id);
                                    i.setClass(getActivity(), LookEvalutaionPeopleActivity.class);
                                    getContext().startActivity(i);
                                }
                            });
                        } else if (order.order_status == 3 || order.order_status == (-1)) {
                            mCommonOrderTv.setBackgroundResource(R.drawable.bg_common_btn_gray);
                            mCommonOrderTv.setText(order.order_status_label);
                        } else {
                            // Any status not matched above hides the button.
                            mCommonOrderTv.setVisibility(View.GONE);
                        }
                        // Set only after every view is filled, so an exception anywhere above
                        // skips it and a later lazyLoad call can still load the page.
                        mHasLoadedOnce = true;

                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // On success the posted refresh event comes back to onEventMainThread, which reloads
            // the details; an error code shows nothing.
            case "client/order/cancel":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("repair_detail_order_refresh"));
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // Success reloads the details through the same event; otherwise the server's message
            // is shown as a toast.
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("repair_detail_order_refresh"));
                    } else {
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;


            // The reminder reply changes no views; it only toasts success or the server's message.
            case "client/order/cuidan":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getActivity(), "催单成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * Every failed request clears the dialog whatever its url, since the success path is not
     * reached to dismiss it.
     */
    @Override
    public void onFailureOperation(String url, String msg, int errorCode) {
        super.onFailureOperation(url, msg, errorCode);
        ProgressHUD.dismiss();
    }

    /**
     * Unregisters what onCreate registered, so no events arrive after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * With no threadMode set, EventBus calls this on the posting thread, whatever the method name
     * suggests. Both recognised messages trigger the same silent detail reload, and other messages
     * are ignored.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        if (msg.equals("repair_detail_order_refresh")) {
            request("client/member/order/detail", false);
        }
        if (msg.equals("order_pay_refresh")) {
            request("client/member/order/detail", false);
        }
    }

    /**
     * Both branches read order, so they assume a detail reply has already been applied.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_bottom_complain:
                // Complaints are allowed only when pay_status is exactly 1.
                if (order.pay_status == 1) {
                    Intent i = new Intent(getContext(), ComplainPeopleActivity.class);
                    i.putExtra("order_id", order_id);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), "当前状态不可投诉", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.detail_bottom_reminder:
                // Reminders are blocked for statuses 0, -1 and 8 and sent for every other status.
                if (order.order_status != 0 && order.order_status != (-1) && order.order_status != 8) {
                    requestReminder("client/order/cuidan", order_id);
                } else {
                    Toast.makeText(getActivity(), "当前状态不可催单", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
