/*
 * Shows one web page, given by the "url" extra, in a WebView and uses the page title as the screen
 * title. initData turns a relative url into a server url, and showWeb sets up the WebView, writes
 * the login token cookie for this site and loads the page. Every link tap goes through Utils: a
 * link that names an in-app screen opens that screen, and any other link loads in place and raises
 * the page counter that goBack uses. The page's JavaScript calls the "JH" interface, and each call
 * is posted to mHandler, which handles it on the main thread.
 */
package com.elbera.communityclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.MyApplication;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只带 "url" 打开的网页（支付完成后的返回页、公告、合作页等），标题取网页标题。
 * 网页内链接：原生页面由 Utils.GoIntent 打开，JS 的 app_return_link 在 WebSecondActivity 中打开。
 */
public class WebFirstActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView mBackIv;
    private String url;
    /**
     * Counts the link taps that shouldOverrideUrlLoading handles. goBack lowers it, so the back
     * keys walk WebView history only while it is above zero and otherwise close the screen.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // This is null when the extra is missing, and initData calls startsWith on it, so every
        // caller must pass "url".
        url = getIntent().getStringExtra("url");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mTitleName = (TextView) findViewById(R.id.title_name);
        webView = (WebView) findViewById(R.id.webView);
        mTitleBack.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A url without an http or https scheme is treated as a path on the server: "news/1.html"
        // becomes Api.URL followed by "news/1.html".
        if (!url.startsWith("http")) {
            url = Api.URL + url;
        }
        showWeb();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void showWeb() {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + "JHCommunityClient/1.2.20160808 (iPhone; iOS 9.2.1; Scale/3.00) com.jhcms.android.sq");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The counter rises even when the link opens a native screen rather than a page,
                // and the close icon stays visible from the first tap on.
                page++;
                mBackIv.setVisibility(View.VISIBLE);
                String infos = Utils.getInfo(url);
                String nativeInfos = Utils.toNative(infos);
                if (Utils.isNative(nativeInfos)) {
                    Utils.GoIntent(WebFirstActivity.this, nativeInfos, Utils.getTips(infos));
                } else {
                    view.loadUrl(url);
                }
                // Returning true means the WebView never follows a link on its own, so every
                // navigation passes through this method.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleName.setText(title);
            }
        });
        webView.addJavascriptInterface(new JavaScriptInterface(), "JH");
        // 已登录时把 token 写入网页 cookie
        if (Utils.isEmpty(MyApplication.cookieStore)) {
            // An empty stored cookie means no one is logged in, so every WebView cookie is
            // dropped.
            Utils.removeCookies(this);
        } else if (url.startsWith(Api.URL)) {
            // Only pages under Api.URL get the token cookie, and synCookies writes it with path=/
            // so it covers the whole site.
            String path = url.substring(Api.URL.length());
            Utils.synCookies(this, path, url, "KT-TOKEN=" + SharedPreferencesUtil.getData(this, "token", ""));
        }
        // The page loads after the cookie is written, so the first request already carries the
        // token.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                goBack();
                break;
            // The close icon leaves the screen at once instead of walking back through the page
            // history.
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    // 网页能后退时先后退，否则关闭
    private void goBack() {
        if (page > 0 && webView.canGoBack()) {
            page--;
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 网页 JS 回调：0 打开链接，1 登录，2 退出登录
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 只有本站网页能调用这些回调
            if (!Utils.sameHost(webView.getUrl(), Api.URL)) {
                return;
            }
            if (msg.what == 0) {
                try {
                    // A payload that is not JSON, or has no "link" key, throws JSONException and
                    // opens nothing.
                    String link = new JSONObject((String) msg.obj).getString("link");
                    Intent intent = new Intent(WebFirstActivity.this, WebSecondActivity.class);
                    intent.putExtra("url", link);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                startActivity(new Intent(WebFirstActivity.this, LoginActivity.class));
            } else if (msg.what == 2) {
                // Logging out clears the WebView cookies, the saved preferences, the in-memory
                // cookie and the global token, then closes the page.
                Utils.removeCookies(WebFirstActivity.this);
                SharedPreferencesUtil.cleanData(WebFirstActivity.this);
                MyApplication.cookieStore = "";
                Global.token = null;
                finish();
            }
        }
    };

    private class JavaScriptInterface {

        @JavascriptInterface
        public void app_return_link(String infos) {
            // This is called on a WebView thread. Posting to mHandler moves the work to the main
            // thread, with the raw JSON string carried as msg.obj.
            mHandler.obtainMessage(0, infos).sendToTarget();
        }

        @JavascriptInterface
        public void app_login(String infos) {
            mHandler.obtainMessage(1, infos).sendToTarget();
        }

        @JavascriptInterface
        public void app_loginout(String infos) {
            mHandler.obtainMessage(2, infos).sendToTarget();
        }
    }
}
