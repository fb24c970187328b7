/*
 * Builds a ShareInfos, stores it in Global.share and shows a ShareDialog over this activity, which
 * sets no layout of its own. getShareInfos is the hook that subclasses override to supply other
 * content, and initView calls it once from onCreate.
 */
package com.elbera.communityclient.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.dialog.ShareDialog;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.ShareInfos;
import com.elbera.communityclient.utils.Global;

/**
 * 分享面板：以 ShareDialog（微信好友、朋友圈、QQ、QQ空间）分享，面板关闭时本页结束。extra "share"：
 * "detail" 分享详情页放在 Global.share 中的内容，"setting" 分享（邀请好友使用）本应用。
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        ShareInfos share = getShareInfos();
        // With nothing to share, no dialog is shown and the activity closes at once; the return
        // keeps the dialog code from running.
        if (share == null) {
            Toast.makeText(this, "暂无可分享的内容", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // ShareDialog 分享 Global.share 中的内容
        Global.share = share;
        ShareDialog dialog = new ShareDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 要分享的内容
     */
    protected ShareInfos getShareInfos() {
        // Any other value of the extra, or none at all, falls back to whatever Global.share
        // already holds, which may be null.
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
}
