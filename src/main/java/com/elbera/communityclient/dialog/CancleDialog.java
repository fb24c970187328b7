/*
 * Shows a dialog that loads cancellation reasons from the server and lets the user pick one to
 * confirm. The type passed in chooses the endpoint: "paidui" asks for queue reasons, anything else
 * for booking reasons, and the request starts as soon as the dialog is created. The reply arrives
 * through the WechatRepo callback, which stores the list and fills the grid adapter. The sure
 * button reads the selected position back from the adapter and hands the matching string from that
 * stored list to the OnCancleDialogListener.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.DingZuoDetailActivity;
import com.elbera.communityclient.activity.PaiHaoDetailActivity;
import com.elbera.communityclient.adapter.ReasonAdapter;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * 取消理由对话框
 */
public class CancleDialog extends Dialog implements HttpOperation, View.OnClickListener {
    ReasonAdapter reasonAdapter;
    GridView gridview;
    TextView mCancleBtn, mSureBtn;
    Context context;
    /**
     * Must not be null, since initView calls equals on it.
     */
    String type;
    OnCancleDialogListener cancleDialogListener;
    /**
     * Filled only by a successful reason reply; the sure button indexes into it, so it must line
     * up with the items the adapter shows.
     */
    List<String> reasonList;

    public CancleDialog(Context context, String type, OnCancleDialogListener cancleDialogListener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.type = type;
        this.cancleDialogListener = cancleDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancle);
        initView();
    }

    private void initView() {
        gridview = (GridView) findViewById(R.id.gridview);
        mCancleBtn = (TextView) findViewById(R.id.cancle_btn);
        mSureBtn = (TextView) findViewById(R.id.sure_btn);
        mSureBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        reasonAdapter = new ReasonAdapter(context);
        gridview.setAdapter(reasonAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps the selection itself; notifying it redraws the cells with the
                // new position.
                reasonAdapter.selete_postion = position;
                reasonAdapter.notifyDataSetChanged();
            }
        });
        if (type.equals("paidui")) {
            requestPaidui("client/yuyue/paidui/cancelreason");
        } else {
            requestDingZuo("client/yuyue/dingzuo/cancelreason");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_btn:
                dismiss();
                break;
            case R.id.sure_btn:
                // A position above -1 means a cell was tapped; the string sent is taken from
                // reasonList at that index.
                if (reasonAdapter.selete_postion > -1) {
                    cancleDialogListener.cancle(reasonList.get(reasonAdapter.selete_postion));
                } else {
                    Toast.makeText(context, "请选择取消理由", Toast.LENGTH_LONG).show();
                }
                // The dialog closes after the toast as well, so a missing choice ends the dialog
                // without calling the listener.
                dismiss();
                break;
        }
    }

    public interface OnCancleDialogListener {
        void cancle(String reason);
    }

    /**
     * 请求取消排队原因
     */
    private void requestPaidui(String api) {
        // RequestParams is built from the context cast to PaiHaoDetailActivity, so for the paidui
        // type this dialog must be created with that activity or the cast throws.
        RequestParams params = new RequestParams((PaiHaoDetailActivity) context);
        HttpUtil.postWechat(api, params, this);
    }

    /**
     * 请求取消订座原因
     */
    private void requestDingZuo(String api) {
        // Same rule for bookings: the context must be a DingZuoDetailActivity.
        RequestParams params = new RequestParams((DingZuoDetailActivity) context);
        HttpUtil.postWechat(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, WechatRepo apiResponse) {
        // The url is the api string passed to the request, so these case labels must match the
        // strings used in initView exactly.
        switch (url) {
            case "client/yuyue/paidui/cancelreason":
                try {
                    // An error field other than "0" leaves the grid unchanged and shows no
                    // message.
                    if (apiResponse.error.equals("0")) {
                        reasonList = apiResponse.data.items;
                        reasonAdapter.setItems(reasonList);
                        reasonAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any exception, such as a null error or data field, shows a generic message
                    // and writes the stack to a crash file instead of crashing the dialog.
                    Toast.makeText(context, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/yuyue/dingzuo/cancelreason":
                try {
                    if (apiResponse.error.equals("0")) {
                        reasonList = apiResponse.data.items;
                        reasonAdapter.setItems(reasonList);
                        reasonAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, MapResponse apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {

    }

    @Override
    public void onFailureOperation(String url, String msg, int errno) {

    }
}
