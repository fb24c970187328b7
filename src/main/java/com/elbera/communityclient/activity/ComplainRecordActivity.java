/*
 * Lists the member's past records page by page in a pull-to-refresh list. The "type" intent extra
 * picks the endpoint: "1" selects the report items and any other value selects the repair items.
 * initData requests the first page, registers a broadcast receiver and wires the pull gestures:
 * pulling down reloads page 1 and pulling up fetches the next page. The shared fields pageNum and
 * isRefresh tell onSuccesOperation whether to replace or extend the item list. A failure after a
 * pull-up rolls pageNum back, a broadcast carrying "yes" reloads page 1, and onDestroy unregisters
 * the receiver.
 */
package com.elbera.communityclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ComplainRecordAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainRecordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Senders must use this exact action and put their flag in the KEY_MESSAGE extra for
     * MessageReceiver to react.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "jianghuCommunity.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    private PullToRefreshListView complain_record_lv;
    private ImageView title_back;
    private TextView title_name;
    private ComplainRecordAdapter adapter;
    /**
     * Set in onCreate; RequestRecord calls type.equals, so it must be non-null before any request.
     */
    String type;
    /**
     * One-based number of the page last requested.
     */
    int pageNum = 1;

    /**
     * When true, the next response replaces the list; when false, it is appended.
     */
    boolean isRefresh = true;
    private List<Data> items;
    private MessageReceiver mMessageReceiver;

    /**
     * Size of the last response page, compared with Global.PAGESIZE to decide whether more pages
     * may exist.
     */
    int itemCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_record);
        type = getIntent().getStringExtra("type");
        // The record type is published in Global.type as well as kept in this field.
        Global.type = type;
        initView();
        onCrash();
    }



    @Override
    protected void initView() {
        complain_record_lv = (PullToRefreshListView) findViewById(R.id.complain_record_lv);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("查询");
    }

    @Override
    public void initData() {
        RequestRecord(pageNum);
        registerMessageReceiver();
        complain_record_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label records the date and time of this pull-down, abbreviated, for the
                // refresh header.
                String label = DateUtils.formatDateTime(ComplainRecordActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                pageNum = 1;
                isRefresh = true;
                // Turns pull-up back on in case an earlier short page had limited the list to
                // pull-from-start.
                complain_record_lv.setMode(PullToRefreshBase.Mode.BOTH);
                RequestRecord(pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; the catch blocks and onFailureOperation
                // decrement it again after a failed load-more, so the next pull-up asks for the
                // same page.
                pageNum +=1;
                isRefresh = false;
                RequestRecord(pageNum);
            }
        });

    }

    private void RequestRecord(int page) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The body holds the owner id from Global and the page number, sent as one JSON "data"
            // form field.
            object.put("yezhu_id", Global.yezhuID);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        // The handler in onSuccesOperation tells the two endpoints apart by these same URL
        // strings.
        if (type.equals("1")) {
            HttpUtil.post("client/xiaoqu/report/items", params, this);
        }else{
            HttpUtil.post("client/xiaoqu/baoxiu/items", params, this);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Dismissed before the switch, so the overlay closes for both endpoints and for any other
        // URL.
        ProgressHUD.dismiss();
        switch (url){
            case "client/xiaoqu/report/items":
                try{
                    if(apiResponse.error.equals("0") && items == null){
                        items = new ArrayList<>();
                    }
                    // If data or items is missing, this line throws and control goes to the catch,
                    // which ends the pull indicator and rolls back a load-more.
                    itemCount = apiResponse.data.items.size();
                    if(isRefresh){
                        items.clear();
                    }
                    for(int i=0;i<itemCount;i++){
                        items.add(apiResponse.data.items.get(i));
                    }
                    // A page whose size differs from Global.PAGESIZE is taken as the last one, so
                    // only pull-down stays enabled. With a page size of 10, for example, a
                    // response of 7 items disables pull-up, while a full 10 keeps both directions.
                    if(itemCount!= Global.PAGESIZE){
                        complain_record_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        complain_record_lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // A new adapter is set over the whole accumulated items list on every
                    // response, so the list view is rebuilt from items rather than extended.
                    adapter = new ComplainRecordAdapter(this,items);
                    complain_record_lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The pull indicator is ended on the success path here and on the error path
                    // in the catch, so it never stays spinning after a response.
                    complain_record_lv.onRefreshComplete();
                }catch (Exception e){
                    complain_record_lv.onRefreshComplete();
                    if(!isRefresh){ pageNum -= 1; }
                    Toast.makeText(ComplainRecordActivity.this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // Handled the same way as the report endpoint above.
            case "client/xiaoqu/baoxiu/items":
                try{
                    if(apiResponse.error.equals("0") && items == null){
                        items = new ArrayList<>();
                    }
                    itemCount = apiResponse.data.items.size();
                    if(isRefresh){
                        items.clear();
                    }
                    for(int i=0;i<itemCount;i++){
                        items.add(apiResponse.data.items.get(i));
                    }
                    if(itemCount!= Global.PAGESIZE){
                        complain_record_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        complain_record_lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    adapter = new ComplainRecordAdapter(ComplainRecordActivity.this,items);
                    complain_record_lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    complain_record_lv.onRefreshComplete();
                }catch (Exception e){
                    complain_record_lv.onRefreshComplete();
                    if(!isRefresh){ pageNum -= 1; }
                    Toast.makeText(ComplainRecordActivity.this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Mirrors the catch blocks: it stops the indicator, undoes a load-more page increment and
        // closes the overlay before showing the server-problem toast.
        complain_record_lv.onRefreshComplete();
        if(!isRefresh){ pageNum -= 1; }
        ProgressHUD.dismiss();
        ToastUtil.show(ComplainRecordActivity.this,"哎呀..服务器出了点小问题");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }

    }


    // reloads the list when a "yes" message broadcast arrives
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects the order of delivery for ordered broadcasts.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);

    }

    /**
     * An inner class, so it can reset the activity's pageNum and isRefresh and call RequestRecord
     * directly.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                final String yAction = intent.getStringExtra(KEY_MESSAGE);
                // Only the extra value "yes" triggers a reload, of page 1 in place of the list. A
                // missing extra makes equals throw.
                if(yAction.equals("yes")){
                    pageNum = 1;
                    isRefresh = true;
                    RequestRecord(pageNum);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in registerMessageReceiver.
        unregisterReceiver(mMessageReceiver);
    }
}
