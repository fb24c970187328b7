/*
 * One button fetches a download URL from "client/data/shop_app". If external storage is mounted,
 * it asks for confirmation and then starts DownloadService with that URL. A progress HUD covers
 * the request and is dismissed on both success and failure.
 */
package com.elbera.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.DownloadService;
import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

public class ApplyShopFragment extends BaseFragment {

    private Button mApplyBtn;
    /**
     * Holds the URL from the latest successful reply. dialPhone takes its own copy as a parameter.
     */
    private String downloadurl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_shop, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {

        mApplyBtn = (Button) view.findViewById(R.id.apply_btn);
    }

    @Override
    public void initData() {
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData("client/data/shop_app");
            }
        });

    }


    public void requestData(String url) {
        RequestParams params = new RequestParams(this);
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Dismissed before the reply is parsed, so an exception below still closes the HUD.
        ProgressHUD.dismiss();
        try {
            if (apiResponse.error.equals("0")) {
                downloadurl = apiResponse.url;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Without mounted external storage the dialog is skipped and no message is
                    // shown.
                    dialPhone(getContext(), "确认商家APP成为店员", downloadurl);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }
    }

    /**
     * Shows a confirmation dialog whose caption is content followed by "?". Cancel only closes it,
     * and confirm passes the URL to DownloadService under the "url" extra.
     */
    public void dialPhone(final Context context, String content, String downloadurl) {
        new ConfirmDialog(context).setCaption(content + "?")
                .setNegativeButton("取    消", null)
                .setPositiveButton("确    认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("url", downloadurl);
                        context.startService(intent);
                    }
                })
                .show();
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Closes the HUD opened in requestData when the request fails.
        ProgressHUD.dismiss();
    }
}
