/*
 * Replaces the inherited share content with a page link taken entirely from the intent extras;
 * Global.share is not read.
 */
package com.elbera.communityclient.activity;

import com.elbera.communityclient.model.ShareInfos;

/**
 * 分享网页：extras "title"、"url" 和可选的 "content"（来自 WebActivity 的分享按钮或网页 JS）。
 */
public class WebShareActivity extends ShareActivity {

    @Override
    protected ShareInfos getShareInfos() {
        ShareInfos infos = new ShareInfos();
        infos.share_title = getIntent().getStringExtra("title");
        infos.share_url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");
        // Without "content", the title is also shared as the text.
        infos.share_content = content == null ? infos.share_title : content;
        return infos;
    }
}
