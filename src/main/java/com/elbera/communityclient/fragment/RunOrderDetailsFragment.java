/*
 * Loads one errand order from the server, using the id taken from the host activity, and shows it
 * in a pull-to-refresh screen. The screen shows status, amounts, photos, an optional voice clip
 * and up to four info lists, and sets a single action button from status, payment state and order
 * type. Every request goes through HttpUtil.post with this fragment as the callback, and
 * onSuccesOperation sorts the replies by URL. After a cancel or confirm succeeds, a RefreshEvent
 * is posted on EventBus, and this fragment, registered for its whole lifetime, reloads the
 * details. The most recently loaded order is kept in a field that the click handlers read later.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.elbera.communityclient.adapter.OrderPhotoAdapter;
import com.elbera.communityclient.adapter.RunCommonAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Details;
import com.elbera.communityclient.model.Order;
import com.elbera.communityclient.model.Photos;
import com.elbera.communityclient.model.Product;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NetMediaManager;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RunOrderDetailsFragment extends CustomerBaseFragment implements View.OnClickListener{
    /**
     * Set to true only at the end of initData, once the refresh listener is attached, so lazyLoad
     * never fires a request before the views are wired.
     */
    private boolean isPrepared = false;
    /**
     * Becomes true only after a detail reply with error "0" has been fully rendered; if rendering
     * throws first, it stays false and a later lazyLoad call may request again.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Copied from the host activity in onCreateView and sent as the order id in the detail,
     * cancel, reminder and complaint flows.
     */
    String order_id;
    private PullToRefreshScrollView scrollView;
    private RelativeLayout mRoot;
    private LinearLayout mComplainLl;
    private LinearLayout mReminderLl;
    private LinearLayout mServerInfo;//联系订单指派人
    NoScrollListView mContactMessageLv;
    RunCommonAdapter mContactMessageAdapter;
    NoScrollListView mServerMesageLv;
    RunCommonAdapter mServerAdapter;
    RunCommonAdapter mDispatchAdapter;
    private LinearLayout mTakeMessageLL;//取件人信息
    NoScrollListView mSendMsgLv;
    NoScrollListView mTakeMessageLv;
    RunCommonAdapter mTakeMessageAdapter;
    private LinearLayout mReceiveMessageLL;//收件人信息(跑腿订单 送东西)
    NoScrollListView mReceiveMessageLv;
    RunCommonAdapter mReceiveAdapter;
    private TextView mOrderStatusTv;//订单状态
    private TextView mOrderTimeTv;//订单创建下单时间
    private TextView mOrderTipTv;//订单提示
    private TextView mRunTypeTv;//跑腿类型
    private TextView mOrderIdTv;//订单编号
    private TextView mTimeTv;//下单时间
    private TextView mCancelOrderTv;//取消订单
    private TextView mMoneyAmountTv;//订单金额
    private TextView mRunOrderFightTv;//跑腿费
    private TextView mPricePayStatusTv;//支付状态
    private TextView mRunContentTv;//跑腿内容
    private TextView mCommonOrderTv;//订单操作按钮
    private GridView gridView;
    private TextView mVoiceTimeTv;//语音时长
    private RelativeLayout sound_file;
    /**
     * Replaced on each successful detail load; the button listeners and onClick read it when
     * clicked, so they act on the latest reply, not on the one present when they were attached.
     */
    Order order;
    /**
     * Starts as the static clip icon found in initView; the voice click handler swaps it for the
     * view inside the clicked row and resets the previous one first.
     */
    private View animView;
    private OrderPhotoAdapter photoAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events reach the fragment
        // while its view is being rebuilt, not only while it is shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fills the order id before initView, because later requests read order_id and expect it
        // to be set.
        View view = inflater.inflate(R.layout.fragment_run_order_details, null);
        // The cast requires the host to be RunOrderDetailsActivity; any other host throws
        // ClassCastException here.
        RunOrderDetailsActivity act= (RunOrderDetailsActivity)getContext();
        order_id =act.getId();
        initView(view);
        onCrash();
        return view;
    }

    /**
     * Only finds views and attaches adapters and listeners; no data is loaded until initData and
     * lazyLoad run.
     */
    private void initView(View view){
        scrollView=(PullToRefreshScrollView)view.findViewById(R.id.detail_scrollview);
        // Only pulling down from the top is enabled, so the empty onPullUpToRefresh callback is
        // never reached.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRoot=(RelativeLayout)view.findViewById(R.id.rl_root);
        mComplainLl=(LinearLayout)view.findViewById(R.id.detail_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl=(LinearLayout)view.findViewById(R.id.detail_bottom_reminder);
        mReminderLl.setOnClickListener(this);
        mServerInfo=(LinearLayout)view.findViewById(R.id.ll_sever_info);
        mOrderStatusTv=(TextView)view.findViewById(R.id.run_details_status);
        mOrderTimeTv=(TextView)view.findViewById(R.id.run_details_time);
        mOrderTipTv=(TextView)view.findViewById(R.id.run_details_tip);
        mRunTypeTv=(TextView)view.findViewById(R.id.tv_run_type);
        mOrderIdTv=(TextView)view.findViewById(R.id.tv_order_id);
        mTimeTv=(TextView)view.findViewById(R.id.tv_time);
        mCancelOrderTv=(TextView)view.findViewById(R.id.details_exit_order);
        mMoneyAmountTv=(TextView)view.findViewById(R.id.tv_money_amount);
        mRunContentTv=(TextView)view.findViewById(R.id.tv_run_content);
        gridView=(GridView)view.findViewById(R.id.grid_view);
        photoAdapter=new OrderPhotoAdapter(getActivity());
        gridView.setAdapter(photoAdapter);
        sound_file=(RelativeLayout)view.findViewById(R.id.yuying);
        mVoiceTimeTv=(TextView)view.findViewById(R.id.tv_voice_time);
        animView=view.findViewById(R.id.run_recoder_anim);
        mTakeMessageLL=(LinearLayout)view.findViewById(R.id.ll_take_message);
        // The pickup and receiver sections start hidden, and only the "song" type branch in the
        // detail handler makes them visible.
        mTakeMessageLL.setVisibility(View.GONE);
        mTakeMessageLv=(NoScrollListView)view.findViewById(R.id.run_take_message);
        // Each RunCommonAdapter gets its own number (3 pickup, 4 receiver, 0 contact, 1 staff),
        // which tells the shared adapter class which list it is serving.
        mTakeMessageAdapter=new RunCommonAdapter(getActivity(),3);
        mTakeMessageLv.setAdapter(mTakeMessageAdapter);
        mReceiveMessageLL=(LinearLayout)view.findViewById(R.id.ll_receive_message);
        mReceiveMessageLL.setVisibility(View.GONE);
        mReceiveAdapter=new RunCommonAdapter(getActivity(),4);
        mReceiveMessageLv=(NoScrollListView)view.findViewById(R.id.run_receive_message);
        mReceiveMessageLv.setAdapter(mReceiveAdapter);
        mContactMessageLv =(NoScrollListView)view.findViewById(R.id.run_details_contact);
        mContactMessageAdapter=new RunCommonAdapter(getActivity(),0);
        mContactMessageLv.setAdapter(mContactMessageAdapter);
        mServerMesageLv=(NoScrollListView)view.findViewById(R.id.run_details_server);
        mServerAdapter=new RunCommonAdapter(getActivity(),1);
        mServerMesageLv.setAdapter(mServerAdapter);
        mRunOrderFightTv=(TextView)view.findViewById(R.id.tv_run_fright);
        mPricePayStatusTv=(TextView)view.findViewById(R.id.tv_pay_status);
        mCommonOrderTv=(TextView)view.findViewById(R.id.tv_detail_common_btn);
    }

    /**
     * Attaches pull-to-refresh and then tries the first load; lazyLoad still returns early if the
     * fragment is not visible yet.
     */
    @Override
    public void initData() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the current date and time as the refresh header's last-updated label
                // before the reload starts.
                String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passes false so a pull refresh does not show the blocking HUD; the indicator is
                // the only loading cue.
                request("client/member/order/detail",false);
                // Ends the pull indicator via an AsyncTask that does nothing in the background, so
                // it closes right after the hop back to the UI thread and does not wait for the
                // server reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        isPrepared = true;
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Needs all three: views prepared, the inherited isVisible flag, and no earlier successful
        // load. Repeat visits therefore skip the request, and only pull-to-refresh or an event
        // reloads.
        if (!isPrepared || !isVisible || mHasLoadedOnce)
            return;
        request("client/member/order/detail",true);
    }

    /**
     * Sends the order id as a JSON object in the form field "data"; the same body format is used
     * by the confirm, cancel and reminder requests.
     */
    public void request(String url,boolean isFirst){
        RequestParams params=new RequestParams(this);
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("order_id",order_id);
        }catch (JSONException je){
            je.printStackTrace();
        }
        String jstr=jsonObject.toString();
        params.addFormDataPart("data",jstr);
        // The HUD appears only for the first load; onSuccesOperation and onFailureOperation
        // dismiss it either way.
        if(isFirst)
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据", false);
        HttpUtil.post(url,params,this);
    }
    /**
     * The order id comes from the parameter, not from the field, so callers pass order.order_id
     * from the loaded reply.
     */
    public void requestConfrimOrder(String url,String order_id){
        RequestParams params=new RequestParams(this);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("order_id",order_id);
        }catch (JSONException je){
            je.printStackTrace();
        }
        String jstr=jsonObject.toString();
        params.addFormDataPart("data",jstr);
        HttpUtil.post(url,params,this);
    }

    /**
     * Each case dismisses the HUD and treats error "0" as success. Any exception while handling
     * the reply is caught and shown as a toast, and the crash info is saved to file.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/member/order/detail":
                ProgressHUD.dismiss();
                try{
                    if(apiResponse.error.equals("0")){
                        List<String> contact = new ArrayList<String>();
                        List<String> serverInfo = new ArrayList<String>();
                        List<String> sendMessage=new ArrayList<String>();
                        List<String> receiveMessage=new ArrayList<String>();
                        List<String> takeMessage=new ArrayList<String>();
                        List<String> receiveMessaeg=new ArrayList<String>();
                        // The root layout is shown only once a successful reply arrives, so a
                        // failed first load leaves the details hidden.
                        mRoot.setVisibility(View.VISIBLE);
                        order = apiResponse.data.order;
                        Shop shop = order.shop;
                        Staff staff = order.staff;
                        List<Product> products = order.products;
                        Details detail = order.detail;
                        Log.e("+++++++++++","order_status=" + order.order_status);
                        Log.e("+++++++++++","comment_status=" + order.comment_status);
                        // A null voice list hides the clip row; otherwise the first clip's length
                        // is shown in seconds.
                        if(order.voice!=null){//有语音文件
                            String voice_file=order.voice.get(0).voice;
                            sound_file.setVisibility(View.VISIBLE);
                            mVoiceTimeTv.setText(order.voice.get(0).voice_time+"s");

                        }else {
                            sound_file.setVisibility(View.GONE);
                            mVoiceTimeTv.setText("(无)");
                        }
                        // The click listener is attached even when the row is hidden, but it can
                        // only be clicked while visible.
                        sound_file.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Resets whichever icon was animating before, so only one row ever
                                // shows the playing animation.
                                if(animView!=null){
                                    animView.setBackgroundResource(R.mipmap.audio1_l);
                                    animView=null;
                                }
                                 // The background cast below requires customer_audio_bg_r to be an
                                 // animation drawable; any other drawable type throws
                                 // ClassCastException.
                                 animView=v.findViewById(R.id.run_recoder_anim);
                                animView.setBackgroundResource(R.drawable.customer_audio_bg_r);
                                AnimationDrawable drawable=(AnimationDrawable)animView.getBackground();
                                drawable.start();
                                // Clicks are blocked until playback completes, so the clip cannot
                                // be started twice at once; the completion listener turns them
                                // back on.
                                sound_file.setClickable(false);
                                // The clip URL is Api.IMAGE_ADDRESS followed by the path the
                                // server returned for the first voice entry.
                                NetMediaManager.playSound(Api.IMAGE_ADDRESS+order.voice.get(0).voice, new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        animView.setBackgroundResource(R.mipmap.audio1_l);
                                        sound_file.setClickable(true);
                                    }
                                });
                            }
                        });
                        // A null photo list hides the grid; otherwise the adapter gets the list
                        // and redraws.
                        if(order.photos!=null){
                            List<Photos> photos=order.photos;
                            gridView.setVisibility(View.VISIBLE);
                            photoAdapter.setPhotos(photos);
                            photoAdapter.notifyDataSetChanged();

                        }else{
                            gridView.setVisibility(View.GONE);
                        }
                        mOrderStatusTv.setText(order.order_status_label);
                        // The formatted creation time is used twice: in parentheses under the
                        // status and after the order id row.
                        String orderTime=Utils.convertDate(order.dateline,"yyyy-MM-dd HH:mm");
                        mOrderTimeTv.setText("("+orderTime+"下单)");
                        mOrderTipTv.setText(order.order_status_warning);
                        mOrderIdTv.setText(order.order_id);
                        mTimeTv.setText(orderTime+"下单");
                        mMoneyAmountTv.setText("￥"+order.amount);
                        mRunOrderFightTv.setText("￥"+detail.paotui_amount);
                        // The unpaid label needs both pay_status and order_status to be 0; any
                        // other pair, such as pay_status 0 with status 4, shows the paid label.
                        if(order.pay_status==0&&order.order_status==0){
                            mPricePayStatusTv.setText("(未支付)");
                        }else{
                            mPricePayStatusTv.setText("(已支付)");
                        }
                        // Type "song" supplies two contact entries (o_time, time); "paidui" and
                        // every other type supply four (contact, mobile, addr, time).
                        if(("song").equals(detail.type)){
                            contact.add(detail.o_time);
                            contact.add(detail.time);
                        }else if(("paidui").equals(detail.type)){
                            contact.add(detail.contact);
                            contact.add(detail.mobile);
                            contact.add(detail.addr);
                            contact.add(detail.time);
                        }else{
                            contact.add(detail.contact);
                            contact.add(detail.mobile);
                            contact.add(detail.addr);
                            contact.add(detail.time);
                        }

                        // The adapter gets the entries and the type, and the entry count depends
                        // on the type chosen above.
                        mContactMessageAdapter.setContactMessage(contact);
                        mContactMessageAdapter.setType(detail.type);
                        mContactMessageAdapter.notifyDataSetChanged();
                        mRunContentTv.setText(order.intro);
                        // The staff section shows for any status above 0, but it is filled only
                        // when the reply has a staff object.
                        if(order.order_status>0){
                            mServerInfo.setVisibility(View.VISIBLE);
                            if(staff!=null){
                                serverInfo.add(staff.name);
                                serverInfo.add(staff.mobile);
                                serverInfo.add(staff.updatetime);
                                mServerAdapter.setServerInfo(serverInfo);
                                mServerAdapter.notifyDataSetChanged();
                            }

                        }else{
                            mServerInfo.setVisibility(View.GONE);
                        }
                        // Sets the type label; only "song" also fills the pickup list from detail
                        // and the receiver list from the order's own address fields.
                        if(("buy").equals(detail.type)){
                            mRunTypeTv.setText("帮我买");
                        }else if(("song").equals(detail.type)){
                            mRunTypeTv.setText("帮我送");
                            mTakeMessageLL.setVisibility(View.VISIBLE);
                            if(detail!=null){
                                takeMessage.add(detail.o_addr);
                                takeMessage.add(detail.o_house);
                                takeMessage.add(detail.o_contact);
                                mTakeMessageAdapter.setTakeMessage(takeMessage);
                                mTakeMessageAdapter.notifyDataSetChanged();
                            }

                            mReceiveMessageLL.setVisibility(View.VISIBLE);
                            receiveMessage.add(order.addr);//收货地址
                            receiveMessage.add(order.house);
                            receiveMessage.add(order.contact);
                            mReceiveAdapter.setReceiveMessage(receiveMessage);
                            mReceiveAdapter.notifyDataSetChanged();
                        }else if(("seat").equals(detail.type)){
                            mRunTypeTv.setText("帮我占位");
                        }else if(("chongwu").equals(detail.type)){
                            mRunTypeTv.setText("帮我照看宠物");
                        }else if(("paidui").equals(detail.type)){
                            mRunTypeTv.setText("代排队");
                        }
                        else {
                            mRunTypeTv.setText("其他");
                        }
                        // Cancelling is offered only while order_status is 0; the click sends the
                        // cancel request with this fragment's order id.
                        if(order.order_status==0){
                            mCancelOrderTv.setVisibility(View.VISIBLE);
                            mCancelOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCancelOrder("client/order/cancel", order_id);//退单(取消订单)
                                }
                            });
                        }else{
                            mCancelOrderTv.setVisibility(View.GONE);
                        }
                        // Resets the theme background on every load, because the final else branch
                        // turns it gray and a later load would otherwise keep the gray.
                        mCommonOrderTv.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        mCommonOrderTv.setVisibility(View.VISIBLE);
                        // The branches are checked in order and the first match wins, so an unpaid
                        // status-0 order always gets the pay action, whatever its type.
                        if(order.order_status==0&&order.pay_status==0){//去支付 也就是未支付的状态
                            mCommonOrderTv.setText("去支付");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), OrderPayActivity.class);
                                    // These extras tell OrderPayActivity it pays one "paotui"
                                    // order, with the full amount and discount from the reply.
                                    intent.putExtra("pay","one");
                                    intent.putExtra("type","paotui");
                                    intent.putExtra("order_id",order.order_id);
                                    intent.putExtra("amount",order.amount);
                                    intent.putExtra("you_hui",order.order_youhui);
                                    startActivity(intent);
                                    // Finishes the host activity after starting payment, so
                                    // returning from payment does not come back to this screen.
                                    getActivity().finish();
                                }
                            });
                        }else if(("buy").equals(detail.type)&&Double.parseDouble(detail.jiesuan_amount)>Double.parseDouble(detail.danbao_amount)&&order.order_status==5){
                            //结算金额大于担保金额时需补差价
                            mCommonOrderTv.setText("需补差价");
                            // For type "buy" the condition parses both strings as doubles before
                            // it checks status 5. With jiesuan "30" and danbao "25", this branch
                            // is taken and the amount extra becomes "5.0". A value that cannot be
                            // parsed throws, and the outer catch handles it.
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), OrderPayActivity.class);
                                    intent.putExtra("type","paotui");
                                    intent.putExtra("order_id",order.order_id);
                                    // The amount passed is settled minus guaranteed, which is
                                    // positive in this branch.
                                    intent.putExtra("amount",Double.parseDouble(detail.jiesuan_amount)-Double.parseDouble(detail.danbao_amount)+"");
                                    intent.putExtra("you_hui","0.00");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });

                        }else if(("buy").equals(detail.type)&&(double)Double.parseDouble(detail.danbao_amount)>=(double)Double.parseDouble(detail.jiesuan_amount)&&5==order.order_status){
                            mCommonOrderTv.setText("确认完成");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestConfrimOrder("client/order/confirm",order.order_id);
                                }
                            });

                        }else if(!("buy").equals(detail.type)&&4==order.order_status){//4时 待确认订单
                            // Types other than "buy" confirm at status 4, not 5; a successful
                            // confirm posts order_pay_refresh, which reloads this screen.
                            mCommonOrderTv.setText("确认完成");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestConfrimOrder("client/order/confirm",order.order_id);
                                }
                            });
                        }else if(order.order_status==8&&order.comment_status.equals("0")){
                            // Status 8 with comment_status "0" opens the rating screen, while "1"
                            // opens the screen that shows the existing rating.
                            mCommonOrderTv.setText("去评价");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(getActivity(), EvaluationPeopleActivity.class);
                                    intent.putExtra("order_id",order.order_id);
                                    intent.putExtra("type","paotui");
                                    getContext().startActivity(intent);
                                }
                            });
                        }else if(order.order_status==8&&order.comment_status.equals("1")){
                            mCommonOrderTv.setText("查看评价");
                            mCommonOrderTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent();
                                    intent.putExtra("type","paotui");
                                    intent.putExtra("order_id",order_id);
                                    intent.setClass(getActivity(), LookEvalutaionPeopleActivity.class);
                                    getContext().startActivity(intent);

                                }
                            });
                        }
                        else{
                            // Any other state gets a gray, label-only button; it has no new
                            // listener here, so a listener from an earlier load stays attached.
                            mCommonOrderTv.setBackgroundResource(R.drawable.bg_common_btn_gray);
                            mCommonOrderTv.setText(order.order_status_label);
                        }
                        mHasLoadedOnce=true;
                    }else{
                        // A non-zero error shows the server message in a dialog, and
                        // mHasLoadedOnce stays false.
                        Utils.tipDialog(getActivity(),apiResponse.message);
                    }

                }catch (Exception e){
                    // The exception is saved to the crash file so a failed render can still be
                    // traced after the toast is gone.
                    Toast.makeText(getActivity(), R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/cancel":
                ProgressHUD.dismiss();
                try{
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getActivity(),"取消订单成功",Toast.LENGTH_SHORT).show();
                        // Does not change the screen directly; the posted event comes back to
                        // onEventMainThread, which fetches fresh details.
                        EventBus.getDefault().post(new RefreshEvent("run_detail_order_refresh"));
                    }else{
                        Utils.tipDialog(getActivity(),apiResponse.message);
                    }
                }catch (Exception e){
                    Toast.makeText(getActivity(), R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // A reminder reply only gives feedback; the details are not reloaded.
            case "client/order/cuidan":

                ProgressHUD.dismiss();
                try{
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getActivity(),"催单成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Utils.tipDialog(getActivity(),apiResponse.message);
                    }

                }catch(Exception e){
                    Toast.makeText(getActivity(), R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/order/confirm":
                ProgressHUD.dismiss();
                try{
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getActivity(),"确认订单完成",Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                    }else{
                        // A confirm failure uses a toast, not the dialog the other cases use.
                        Toast.makeText(getActivity(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Toast.makeText(getActivity(), R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }
    /**
     * Shows its own HUD message before posting; the "client/order/cancel" case in
     * onSuccesOperation dismisses it.
     */
    public void requestCancelOrder(String url, String order_id){
        RequestParams params=new RequestParams(this);
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("order_id",order_id);
        }catch (JSONException je){
            je.printStackTrace();
        }
        String jstr=jsonObject.toString();
        params.addFormDataPart("data",jstr);
        ProgressHUD.showLoadingMessage(getActivity(), "正在申请退单", false);
        HttpUtil.post(url,params,this);
    }
    /**
     * Called from onClick only when the loaded status permits a reminder; the reply is handled by
     * the "client/order/cuidan" case.
     */
    public void requestReminder(String url,String order_id){
        RequestParams params=new RequestParams(this);
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("order_id",order_id);
        }catch (JSONException je){
            je.printStackTrace();
        }
        String jstr=jsonObject.toString();
        params.addFormDataPart("data",jstr);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        HttpUtil.post(url,params,this);

    }
    /**
     * Code 1003 shows a network-check dialog; every other failure code shows a generic server-busy
     * dialog.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        if(1003==code){//网络错误
            Utils.tipDialog(getActivity(),"网络可能异常,请检查网络");
        }else{
            Utils.tipDialog(getActivity(),"服务器繁忙");
        }
    }
    @Subscribe
    public void onEventMainThread(RefreshEvent event){
        String msg=event.getmMsg();
        // Listens for the two refresh tags posted by the cancel and confirm handlers and reloads
        // without the HUD; other tags are ignored.
        if(msg.equals("run_detail_order_refresh")||msg.equals("order_pay_refresh")){
            request("client/member/order/detail",false);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only the two bottom bars; both read the order field, so they expect a detail load to
     * have finished.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detail_bottom_complain:
                // A complaint is allowed only when pay_status is 1; any other payment state shows
                // a toast instead.
                if(order.pay_status==1){
                    Intent intent=new Intent(getContext(), ComplainPeopleActivity.class);
                    intent.putExtra("order_id",order_id);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(), "当前状态不可投诉", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.detail_bottom_reminder:
                // A reminder is refused for status 0, -1 or 8; any other status sends the reminder
                // request.
                if(order.order_status==0||order.order_status==-1||order.order_status==8){//这些状态下不可催单
                    Toast.makeText(getActivity(), "当前状态不可催单", Toast.LENGTH_SHORT).show();
                }else{
                    requestReminder("client/order/cuidan", order_id);
                }
                break;
        }
    }

    /**
     * Runs nothing in the background; it exists only so that onPostExecute closes the pull
     * indicator on the UI thread after one round trip.
     */
    public class FinishRefresh extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Ends the refresh animation; the list itself is updated later, when the detail reply
            // reaches onSuccesOperation.
            scrollView.onRefreshComplete();
        }
    }
}
