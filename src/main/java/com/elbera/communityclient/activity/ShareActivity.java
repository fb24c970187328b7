package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.ShareInfos;
import com.elbera.communityclient.utils.Global;

import java.util.HashMap;

/**
 * 分享面板（微信好友、朋友圈、QQ、QQ空间）。extra "share"："detail" 分享详情页放在 Global.share
 * 中的内容，"setting" 分享（邀请好友使用）本应用。分享结果以提示显示。
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    private ShareInfos share;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.share_root).setOnClickListener(this);
        findViewById(R.id.share_wechat_tv).setOnClickListener(this);
        findViewById(R.id.share_moments_tv).setOnClickListener(this);
        findViewById(R.id.share_qq_tv).setOnClickListener(this);
        findViewById(R.id.share_qzone_tv).setOnClickListener(this);
        findViewById(R.id.share_cancel_tv).setOnClickListener(this);
        share = getShareInfos();
        if (share == null) {
            Toast.makeText(this, "暂无可分享的内容", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 要分享的内容
     */
    protected ShareInfos getShareInfos() {
        if ("setting".equals(getIntent().getStringExtra("share"))) {
            String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            ShareInfos infos = new ShareInfos();
            infos.share_title = appName;
            infos.share_content = "邀请您一起使用" + appName;
            infos.share_url = Api.URL;
            return infos;
        }
        return Global.share;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wechat_tv:
                shareWebPage(Wechat.NAME);
                break;
            case R.id.share_moments_tv:
                shareWebPage(WechatMoments.NAME);
                break;
            case R.id.share_qq_tv:
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle(share.share_title);
                sp.setTitleUrl(share.share_url);
                sp.setImageUrl(share.share_photo);
                share(ShareSDK.getPlatform(this, "QQ"), sp);
                break;
            case R.id.share_qzone_tv:
                Platform.ShareParams qzone = new Platform.ShareParams();
                qzone.setTitle(share.share_title);
                qzone.setTitleUrl(share.share_url);
                qzone.setText(share.share_content);
                qzone.setImageUrl(share.share_photo);
                share(ShareSDK.getPlatform(QZone.NAME), qzone);
                break;
            default:
                // 取消或点击面板外
                finish();
                break;
        }
    }

    // 以网页形式分享到微信
    private void shareWebPage(String name) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(share.share_title);
        sp.setText(share.share_content);
        sp.setUrl(share.share_url);
        sp.setImageUrl(share.share_photo);
        share(ShareSDK.getPlatform(name), sp);
    }

    private void share(Platform platform, Platform.ShareParams sp) {
        platform.setPlatformActionListener(this);
        platform.share(sp);
        finish();
    }

    // 分享结果可能在其他线程回调，提示放到主线程显示
    private void showResult(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        showResult("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        showResult("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        showResult("分享已取消");
    }
}
