/*
 * Shows a full-width bottom sheet offering four ShareSDK targets (WeChat friends, WeChat Moments,
 * QQ friends and QQ Zone) plus cancel. onCreate copies the title, text, link and image address
 * from Global.share into a ShareModel. Each share method copies the fields its platform uses into
 * share parameters, registers this dialog as the platform's action listener, starts the share and
 * closes the sheet. The completion, error and cancel callbacks only write a log line.
 */
package com.elbera.communityclient.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.ShareModel;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

import java.util.HashMap;

public class ShareDialog extends BottomSheetDialog implements View.OnClickListener, PlatformActionListener {

    private TextView tvWeixnFriend;
    private TextView tvQqFriend;
    private TextView tvWeixinCircleFriends;
    private TextView tvQqHouse;
    private TextView tvCancle;

    private ShareModel model = new ShareModel();
    private Context context;

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_dialog);

        tvWeixnFriend = (TextView) findViewById(R.id.tv_weixn_friend);
        tvQqFriend = (TextView) findViewById(R.id.tv_qq_friend);
        tvWeixinCircleFriends = (TextView) findViewById(R.id.tv_weixin_circle_friends);
        tvQqHouse = (TextView) findViewById(R.id.tv_qq_house);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);

        tvWeixnFriend.setOnClickListener(this);
        tvQqFriend.setOnClickListener(this);
        tvWeixinCircleFriends.setOnClickListener(this);
        tvQqHouse.setOnClickListener(this);
        tvCancle.setOnClickListener(this);

        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Setting the window's layout width to the screen width makes the sheet span the whole
        // display.
        lp.width = Utils.getScreenW(context);
        win.setAttributes(lp);

        // Global.share is read here, not at click time. onCreate runs when the dialog is first
        // created, so later changes to Global.share do not reach an existing instance.
        model.setImageUrl(Global.share.share_photo);
        model.setTitle(Global.share.share_title);
        model.setUrl(Global.share.share_url);
        model.setText(Global.share.share_content);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_weixn_friend:
                //分享到微信
                shareToWechat();
                break;
            case R.id.tv_qq_friend:
                //分享到QQ
                shareQQ();
                break;
            case R.id.tv_weixin_circle_friends:
                //分享到微信圈子
                shareToWechatMoments();
                break;
            case R.id.tv_qq_house:
                //分享到QQ空间
                shareQQZone();
                break;
            case R.id.tv_cancle:
                //取消分享
                dismiss();
                break;
        }
    }

    /**
     * 分享到微信好友
     */
    private void shareToWechat() {
        Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_WEBPAGE sends a link card, so title, text, url and image address all go into the
        // parameters.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(model.getTitle());
        sp.setText(model.getText());
        sp.setUrl(model.getUrl());
        sp.setImageUrl(model.getImageUrl());
        // Writes each shared field to the error log under one fixed tag before sharing.
        Log.e("+++++++++++++", "Title=" + model.getTitle());
        Log.e("+++++++++++++", "Text=" + model.getText());
        Log.e("+++++++++++++", "Url=" + model.getUrl());
        Log.e("+++++++++++++", "ImageUrl=" + model.getImageUrl());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Registering this dialog routes the share result to onComplete, onError or onCancel
        // below.
        wechat.setPlatformActionListener(this);
        wechat.share(sp);

        // The sheet closes right after the share starts, without waiting for any result callback.
        dismiss();
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatMoments() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(model.getTitle());
        sp.setText(model.getText());
        sp.setImageUrl(model.getImageUrl());
        sp.setUrl(model.getUrl());
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(this);
        wechatMoments.share(sp);

        dismiss();
    }

    /**
     * 分享到QQ好友
     */
    public void shareQQ() {
        // The QQ friend share puts the link in the title URL and sets no text, while the QZone
        // share below adds the text.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(model.getTitle());
        sp.setTitleUrl(model.getUrl());
        sp.setImageUrl(model.getImageUrl());
        // This lookup passes the context and the name string "QQ", while the other methods pass a
        // platform NAME constant.
        Platform qq = ShareSDK.getPlatform(context, "QQ");
        qq.setPlatformActionListener(this);
        qq.share(sp);
        dismiss();
    }

    /**
     * 分享到QQ空间
     */
    public void shareQQZone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(model.getTitle());
        sp.setTitleUrl(model.getUrl());
        sp.setText(model.getText());
        sp.setImageUrl(model.getImageUrl());
        Platform qq = ShareSDK.getPlatform(QZone.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);

        dismiss();
    }

    /**
     * The result callbacks only log. Whoever opened the dialog is not told whether a share
     * succeeded, failed or was cancelled.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.e("onComplete", "onComplete:");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.e("onComplete", "onError: ");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Log.e("onComplete", "onCancel: ");
    }


}
