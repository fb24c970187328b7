/*
 * Shows the user's list of xiaoqu from the client/xiaoqu/yezhu/items endpoint and lets them enter
 * a manage mode, add an address or leave. Every load goes through resquestXiaoqu, which shows a
 * loading HUD and posts the request with this activity as the callback. onSuccesOperation then
 * swaps in a new adapter built from the returned items, and onFailureOperation clears the HUD and
 * the refresh spinner. Loads start from initData, onResume, swipe-to-refresh and a "yes" broadcast
 * on MESSAGE_RECEIVED_ACTION. Manage mode lives in the shared Global.isManage flag, so the adapter
 * is redrawn whenever that flag changes.
 */
package com.elbera.communityclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ChooseXiaoquAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.List;

public class ChooseXiaoquActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView mTitleback;
    private TextView mMiddlename;
    private TextView mRightname;
    private ListView mchoose_xiaoqu_lv;
    private ChooseXiaoquAdapter xiaoquAdapter;
    /**
     * Holds the most recently loaded list. It is replaced, not merged, on each successful load.
     */
    private List<Data> items;
    private SwipeRefreshLayout mRefresh_layout;
    private RelativeLayout mAdd_address_ly;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_xiaoqu);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // Resets the shared flag so a new screen always opens in normal mode, whatever an earlier
        // instance left behind.
        Global.isManage = false;
        mTitleback = (ImageView) findViewById(R.id.title_back);
        mMiddlename = (TextView) findViewById(R.id.title_name);
        mRightname = (TextView) findViewById(R.id.title_right_name);
        mchoose_xiaoqu_lv = (ListView) findViewById(R.id.choose_xiaoqu_lv);
        mRefresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mAdd_address_ly = (RelativeLayout) findViewById(R.id.add_address_ly);

        mRightname.setText("管理");
        mMiddlename.setText("我的小区");
        mMiddlename.setVisibility(View.VISIBLE);
        mRightname.setVisibility(View.VISIBLE);
        mRefresh_layout.setColorSchemeColors(getResources().getColor(R.color.green));
        mTitleback.setOnClickListener(this);
        mAdd_address_ly.setOnClickListener(this);
        mRightname.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // This is the first load. onResume, the refresh listener below and the broadcast receiver
        // call the same endpoint.
        resquestXiaoqu("client/xiaoqu/yezhu/items");
        // The receiver registered here is unregistered in onDestroy.
        registerMessageReceiver();
        mRefresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resquestXiaoqu("client/xiaoqu/yezhu/items");
            }
        });

        mchoose_xiaoqu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                if (mchoose_xiaoqu_lv != null && mchoose_xiaoqu_lv.getChildCount() > 0) {
                    // check if the first item of the list is visible

                    boolean firstItemVisible = false;
                    if (mchoose_xiaoqu_lv.getFirstVisiblePosition() == 0) {
                        firstItemVisible = true;
                    }

                    // check if the top of the first item is visible

                    boolean topOfFirstItemVisible = false;
                    // getChildAt(0) exists here because getChildCount() > 0 was checked above. A
                    // top of 0 means no part of the first row is scrolled off.
                    if (mchoose_xiaoqu_lv.getChildAt(0).getTop() == 0) {
                        topOfFirstItemVisible = true;
                    }



                    // enabling or disabling the refresh layout
                    if (firstItemVisible && topOfFirstItemVisible) {
                        enable = true;
                    } else {
                        enable = false;
                    }
                }
                mRefresh_layout.setEnabled(enable);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // When Global.isXiaoQuWrong is set, back opens MainActivity on page 0, sets
                // Global.isUse and clears the flag. A later back press then takes the plain
                // finish() branch.
                if(Global.isXiaoQuWrong){
                    Intent ii = new Intent(this, MainActivity.class);
                    ii.putExtra("page",0);
                    Global.isUse =true;
                    Global.isXiaoQuWrong = false;
                    startActivity(ii);

                }else{
                    finish();

                }
                break;
            case R.id.add_address_ly:
                Intent i = new Intent();
                i.setClass(this, EnteringXiaoQuActivity.class);
                i.putExtra("type","1");
                startActivity(i);
                break;
            case R.id.title_right_name:
                // The button text doubles as the state: "管理" switches into manage mode, "取消"
                // switches back. xiaoquAdapter is only set after a successful load; before that
                // only the mode flag changes and the next adapter picks it up.
                if (mRightname.getText().toString().equals("管理")) {
                    Global.isManage = true;
                    mRightname.setText("取消");
                    if (xiaoquAdapter != null) {
                        xiaoquAdapter.notifyDataSetChanged();
                    }
                } else if (mRightname.getText().toString().equals("取消")) {
                    Global.isManage = false;
                    mRightname.setText("管理");
                    if (xiaoquAdapter != null) {
                        xiaoquAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * The result arrives in onSuccesOperation or onFailureOperation, matched by this same url
     * string. The request carries no form fields beyond what RequestParams adds.
     */
    private void resquestXiaoqu(String url) {
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url,params,this);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the list endpoint is handled here. Any other url gets only the base-class handling.
        switch (url){
            case "client/xiaoqu/yezhu/items":
                ProgressHUD.dismiss();
                try{
                    // An error value of "0" marks success. Each success builds a fresh adapter and
                    // attaches it, which also sets xiaoquAdapter for the manage toggle.
                    if(apiResponse.error.equals("0")){
                        mRefresh_layout.setRefreshing(false);
                        items = apiResponse.data.items;
                        xiaoquAdapter = new ChooseXiaoquAdapter(this,items);
                        mchoose_xiaoqu_lv.setAdapter(xiaoquAdapter);
                    }else{
                        Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // This runs for any failed url. It clears both the HUD and the swipe spinner so neither
        // stays visible.
        ProgressHUD.dismiss();
        mRefresh_layout.setRefreshing(false);
        Toast.makeText(this.getContext(),"哎呀。。。服务器出了点小问题",Toast.LENGTH_SHORT).show();
        Log.e("wwwwwwwwwwwass", "msg=" + msg);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, so the list reflects changes
        // made on screens opened from here.
        resquestXiaoqu("client/xiaoqu/yezhu/items");
    }

    /**
     * The receiver matches this action. KEY_MESSAGE names the string extra it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "jianghuCommunity.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority affects delivery order only for ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // Only the value "yes" acts. If Global.choosename is set the screen closes;
                // otherwise the list reloads. Any other action or value is ignored.
                if (intent.getStringExtra(KEY_MESSAGE).equals("yes")) {
                   if(Global.choosename){
                       finish();
                   }else {
                       resquestXiaoqu("client/xiaoqu/yezhu/items");
                   }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver, which initData calls. Without it the receiver would
        // outlive the activity.
        unregisterReceiver(mMessageReceiver);
    }

}
