/*
 * Shows the member's message list with paging, marking as read, and deleting one message or all of
 * them, through posts to three endpoints that share one response callback. Each request packs its
 * arguments into a JSON object sent as a single "data" form part, and the callback branches on the
 * url the request was posted to. Paging state lives in pageNum: pull-down resets it to 1 and the
 * rows are replaced, while pull-up increments it and the rows are appended. deletePosition holds
 * the row chosen for deletion until the delete response arrives, with -1 meaning the whole list.
 */
package com.elbera.communityclient.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.MessageAdapter;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.SwipeListviewForScollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleName;
    private MessageAdapter adapter;
    /**
     * Reassigned to each list response's items before they are handed to the adapter; the rows on
     * screen are read back through adapter.getDatas().
     */
    private List<Data> datas=new ArrayList<>();
    private SwipeListviewForScollView mListView;
    private ImageView mEmptyView;
    private PullToRefreshScrollView scrollView;
    private ImageView mRight;
    /**
     * 1-based page sent to the list endpoint; in the response it also decides whether rows replace
     * (1) or append (any other value).
     */
    private int pageNum=1;
    /**
     * Fixed filter values sent with every list request; nothing in this class changes them.
     */
    private String type="0";
    private String is_read="2";
    /**
     * Row index to remove when the delete response succeeds, or -1 for clear-all; it is set before
     * each delete request, so a second delete sent before the first response arrives overwrites
     * it.
     */
    private int deletePosition;
    private ImageView mBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName= (TextView) findViewById(R.id.title_name);
        mTitleName.setText("消息中心");
        mListView= (SwipeListviewForScollView) findViewById(R.id.listView);
        mEmptyView= (ImageView) findViewById(R.id.iv_empty);
        // The empty image shows whenever the adapter has no rows, including after a clear-all.
        mListView.setEmptyView(mEmptyView);
        // The right title icon is reused as the clear-all button; its visibility later follows
        // total_count from the list response.
        mRight= (ImageView) findViewById(R.id.title_right_search);
        mRight.setVisibility(View.VISIBLE);
        mRight.setImageResource(R.mipmap.icon_delete);
        mRight.setOnClickListener(this);
        //提供一个创建者，该创建者用于CreateMenu为每个ListView的item创建一个菜单
        SwipeMenuCreator creator=new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                //创建一个删除的Item
                SwipeMenuItem deleteItem=new SwipeMenuItem(getContext());
                //设置item的背景色
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,63,37)));
                //设置item的宽度
                deleteItem.setWidth(dp2px(90));
                //设置删除的icon
                deleteItem.setIcon(R.mipmap.ic_delete);
                //添加到menu中
                menu.addMenuItem(deleteItem);
            }
        };
        // Every row gets the same single red delete button, 90 dp wide (180 px at density 2.0).
        mListView.setMenuCreator(creator);
        //创建适配器
        adapter=new MessageAdapter(this);
        //设置适配器
        mListView.setAdapter(adapter);
        // Tapping a row contacts the server only when the row is unread (is_read "0"); the read
        // response then reloads page 1, so the row's state comes back from the server.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data data=adapter.getDatas().get(position);
                if (data.is_read.equals("0")){
                    requestRead("client/member/readmsg",data.message_id);
                }
            }
        });
        // Records the swiped row's index and posts its deletion; the row stays in the list until a
        // successful response removes it at that same index.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                deletePosition=position;
                Data data=adapter.getDatas().get(position);
                requesetCancelMessage("client/member/delmsg",data.message_id);
                return false;
            }
        });
        scrollView= (PullToRefreshScrollView) findViewById(R.id.message_scrollView);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System
                                .currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-down always reloads page 1 without the HUD, and the response replaces the
                // adapter's rows.
                pageNum = 1;
                request("client/member/msg",type,is_read,pageNum+"",false);
                // Ends the pull indicator through FinishRefresh straight away, without waiting for
                // the list response.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the next page and the response appends its rows; for example,
                // after pages 1 and 2 are loaded, pageNum becomes 3.
                pageNum++;
                request("client/member/msg",type,is_read,pageNum+"",false);
                new FinishRefresh().execute();


            }
        });
        // Initial load of page 1 with the blocking HUD, since isFirst is true.
        request("client/member/msg",type,is_read,pageNum+"",true);
    }

    /**
     * Sends type, is_read and page as strings; isFirst only decides whether the HUD is shown, so
     * refreshes rely on the pull indicator instead.
     */
    private void request(String url, String type, String is_read, String page, boolean isFirst) {
        if (isFirst){
            ProgressHUD.showLoadingMessage(this,"正在加载数据...",false);
        }
        RequestParams params=new RequestParams(this);
        JSONObject obj=new JSONObject();
        try {
            obj.put("type",type);
            obj.put("is_read",is_read);
            obj.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=obj.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(url,params,this);
    }
    /**
     * Does no background work; its only job is to run scrollView.onRefreshComplete on the UI
     * thread after the refresh listener has returned, rather than inside it.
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

    /**
     * Posts the message_id of one unread message; the HUD shown here is dismissed in the readmsg
     * branch or in onFailureOperation.
     */
    public void requestRead(String url,String message_id){
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("message_id",message_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        ProgressHUD.showLoadingMessage(this,"请稍等...",false);
        HttpUtil.post(url,params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Matches the exact url literal each request was posted with; any other url falls through
        // and does nothing.
        switch (url){
            case "client/member/msg":
                ProgressHUD.dismiss();
                try {
                    // Error code "0" means success; on any other code the list response is dropped
                    // silently, while the other two branches show the server's message.
                    if (apiResponse.error.equals("0")){
                        datas=apiResponse.data.items;
                        if (pageNum==1){
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter.appendDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // total_count is parsed as an int; a non-numeric value throws into the
                        // catch below, after the rows have already been updated.
                        if (Integer.parseInt(apiResponse.data.total_count)>0){
                            mRight.setVisibility(View.VISIBLE);
                        }else {
                            mRight.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/readmsg":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")){
                        // After marking a message read, reload from page 1, which replaces any
                        // appended pages with the first page only.
                        pageNum=1;
                        request("client/member/msg",type,is_read,pageNum+"",false);
                    }else {
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/delmsg":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")){
                        // -1 comes only from the clear-all confirmation; it empties the local rows
                        // and hides the clear-all icon without reloading.
                        if (deletePosition==-1){
                            adapter.getDatas().clear();
                            adapter.notifyDataSetChanged();
                            mRight.setVisibility(View.GONE);
                        }else {
                            // Removes by the index recorded at swipe time from the adapter's own
                            // list, so the row disappears without a reload.
                            adapter.getDatas().remove(deletePosition);
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }
    /**
     * Posts one message_id, or "-1" from the clear-all dialog; callers set deletePosition first so
     * the response branch knows what to remove.
     */
    public void requesetCancelMessage(String url,String message_id){
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("message_id",message_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        ProgressHUD.showLoadingMessage(getContext(),"请稍等...",false);
        HttpUtil.post(url,params,this);
    }
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Failure is handled the same way for all three endpoints: the HUD is dropped and the
        // message is shown, while pageNum and deletePosition keep their values.
        ProgressHUD.dismiss();
        this.displayToast(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
               this.finish();
                break;
            // This view id belongs to the right title icon, which acts here as the clear-all
            // button.
            case R.id.title_right_search:
                confirm(getString(R.string.确认清空消息吗));
                break;

        }
    }
    /**
     * Converts density-independent pixels to whole pixels for the current screen, dropping any
     * fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    /**
     * Cancel passes no listener, so it only closes the dialog; confirm sends the clear-all delete.
     */
    private void confirm(String title) {
        new ConfirmDialog(this).setCaption(title).setNegativeButton("取    消", null)
                .setPositiveButton("确    认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the request so that the delete response takes the clear-all
                        // branch.
                        deletePosition=-1;
                        requesetCancelMessage("client/member/delmsg","-1");
                    }
                }).show();
        }


}
