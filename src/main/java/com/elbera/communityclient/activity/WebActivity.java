/*
 * Shows a web page inside a WebView and links it to native screens. initView reads the intent
 * extras "url", "title" and "splash" and sets up the title bar. initData turns a relative url into
 * a full one using Api.URL, then showWeb sets up the WebView, its cookies and the "JH" script
 * object before loading the page. Calls from page script reach JavaScriptInterface, which posts
 * numbered messages to mHandler so the native work runs on the main thread. The page counter is
 * shared by link interception, the title back button and onBackPressed; it decides whether back
 * moves through history or closes the screen.
 */
package com.elbera.communityclient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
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

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页专用activity
 */

public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * GO_HOME and GO_GUIDE are larger than the codes 0 to 5 posted by the script bridge, so the
     * host check in mHandler never blocks them.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    /**
     * Delay in milliseconds before init's message reaches mHandler.
     */
    private static final long SPLASH_DELAY_MILLIS = 100;
    private TextView mTitleName;
    private ImageView mBack,mShareIv,mBackIv;
    private String url;
    private String title;
    private String splash;
    private WebView webView;
    private TextView mRigthTv;
    JavaScriptInterface myJavaScriptInterface;
    /**
     * Cookie string last read for the current url; link interception and onPageFinished both
     * overwrite it.
     */
    String cookieStr = "";
    /**
     * Links followed inside the WebView minus back steps taken; 0 means the first page, where back
     * closes the screen.
     */
    int page = 0;
    /**
     * Callback stored by the older openFileChooser path; onActivityResult answers it for
     * REQUEST_FILE_PICKER and then clears it.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    /**
     * Callback stored by onShowFileChooser; onActivityResult answers it for
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5 and then clears it.
     */
    public  ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private final static int REQUEST_FILE_PICKER = 1;
    /**
     * The handler is created while the activity is being constructed, so it uses the main thread's
     * looper, and every message from the script bridge runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Codes below GO_HOME come from page script. They are dropped unless the page now
            // shown has the same host as Api.URL.
            if (msg.what < GO_HOME && !Utils.sameHost(webView.getUrl(), Api.URL)) {
                return;
            }
            // Code 0: msg.obj is a JSON string whose "link" is opened in WebFirstActivity. If the
            // JSON is malformed or has no "link", a JSONException is logged and nothing opens.
            if (msg.what == 0) {
                Log.e("1111111111", "mHandler0000");
                JSONObject obj = null;
                try {
                    String url = (String) msg.obj;
                    obj = new JSONObject(url);
                    String link = (String) obj.get("link");
                    Log.e("1111111111", "link=" + link);
                    Intent intent = new Intent();
                    intent.setClass(WebActivity.this, WebFirstActivity.class);
                    intent.putExtra("url", link);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (msg.what == 2) {
                JSONObject obj = null;
                try {
                    String url = (String) msg.obj;
                    obj = new JSONObject(url);
                    String coin = obj.getString("coin");
                    String backurl = obj.getString("backurl");
                    Intent intent = new Intent();
                    intent.setClass(WebActivity.this, CoinActivity.class);
                    intent.putExtra("coin", coin);
                    intent.putExtra("backurl", backurl);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 3) {
                JSONObject obj = null;
                try {
                    String url = (String) msg.obj;
                    obj = new JSONObject(url);
                    String num = obj.getString("num");
                    String notice = obj.getString("notice");
                    String need_pay = obj.getString("need_pay");
                    String back_url = obj.getString("back_url");
                    String order_id = obj.getString("order_id");
                    String this_url = obj.getString("this_url");
                    Intent intent = new Intent();
                    intent.setClass(WebActivity.this, OrderPayActivity.class);
                    intent.putExtra("amount", need_pay);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("type", "yungou");
                    intent.putExtra("back_url", back_url);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4) {
                Utils.removeCookies(WebActivity.this);
                SharedPreferencesUtil.cleanData(WebActivity.this);
                MyApplication.cookieStore = "";
                Global.token = null;
                finish();
            } else if (msg.what == 5) {
                // 页面标题消息不做处理
            } else if (msg.what == GO_HOME) {
                goHome();
            } else if (msg.what == GO_GUIDE) {
                skipAnother();
            }
        }
    };
    private boolean isFirst;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        this.onCrash();
    }

    @Override
    public void initView() {
        // The extras may be null; initData calls url.startsWith, so callers must supply "url".
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        splash = getIntent().getStringExtra("splash");
        Log.e("splash","initView: "+splash);
        //启动模式的 Preferences
        sharedPreferences = getSharedPreferences("SettingData",
                Context.MODE_PRIVATE);
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);
        webView = (WebView) findViewById(R.id.webView);

        // The sign-in page gets a text button that asks the page for its rules; any other title
        // gets the share icon. Only one of mRigthTv and mShareIv is ever assigned, and the other
        // stays null.
        if (!TextUtils.isEmpty(title)&&title.equals("签到")){
            mRigthTv = (TextView) findViewById(R.id.title_right_name);
            mRigthTv.setVisibility(View.VISIBLE);
            mRigthTv.setText("签到说明");
            mRigthTv.setOnClickListener(this);
        }else {
            mShareIv = (ImageView) findViewById(R.id.title_right_search);
            mShareIv.setVisibility(View.VISIBLE);
            mShareIv.setImageResource(R.mipmap.icon_share);
            mShareIv.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        // A url that does not start with "http" is treated as a path on Api.URL, so "/news"
        // becomes Api.URL + "/news"; "https" urls also pass this test.
        if (!url.startsWith("http")) {
            url = Api.URL + url;
        }
        showWeb();
    }

    @SuppressWarnings("deprecation")
    private void showWeb() {
        myJavaScriptInterface = new JavaScriptInterface(this);
        // The default user agent is kept and a fixed suffix is appended to it.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "JHCommunityClient/1.2.20160808 (iPhone; iOS 9.2.1; Scale/3.00) com.jhcms.android.sq");
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be on for page script to reach the JH object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                page++;
                if (page>0){
                    mBackIv.setVisibility(View.VISIBLE);
                }
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieStr = cookieManager.getCookie(url);
                // 游客状态、
                if (!TextUtils.isEmpty(cookieStr)&&cookieStr.startsWith("KT-GUID")) {
                    // cookieStore 为空的时候，cookieStr保持不变
                    if (Utils.isEmpty(MyApplication.cookieStore)) {
                        cookieStr = cookieStr;
                    } else {// 从本地拿到token，拼接到cookie中,游客切换到注册用户
                        cookieStr = "KT-TOKEN=" + (String) SharedPreferencesUtil.getData(WebActivity.this, "token", "") + ";" + cookieStr;
                    }
                    // 注册用户状态、
                } else {
                    cookieStr = cookieStr;
                }
                // CookieManager.getCookie returns null when no cookies are stored for the url, and
                // then nothing is synced.
                if (cookieStr != null) {
                    Utils.synCookies(WebActivity.this, "", url, cookieStr);
                }
                cookieStr = cookieManager.getCookie(url);
                // When Utils.isNative accepts the converted info, Utils.GoIntent opens a native
                // screen with the tag from Utils.getTips and the WebView stays where it is.
                String infos = Utils.getInfo(url);
                String nativeInfos = Utils.toNative(infos);
                if (Utils.isNative(nativeInfos)) {
                    String tag = Utils.getTips(infos);
                    Utils.GoIntent(WebActivity.this, nativeInfos, tag);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reads the cookies again after each load so cookieStr matches what the page was
                // given.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieStr = cookieManager.getCookie(url);
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String mytitle) {
                super.onReceivedTitle(view, mytitle);
                // The page's own title replaces the one passed in the intent.
                mTitleName.setText(mytitle);
            }

            // These three overloads have no @Override. Older WebView versions look them up by name
            // when the page asks for a file. Each one stores the callback and opens a picker for
            // any type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mFilePathCallback4 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mFilePathCallback4 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mFilePathCallback4 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(uploadMsg);
                return true;
            }
        });
        // 注册供网页调用的JS接口
        webView.addJavascriptInterface(myJavaScriptInterface, "JH");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        // With no session, all cookies are removed so the first page loads as a guest; otherwise a
        // KT-TOKEN cookie is written for the url before loading.
        if (Utils.isEmpty(MyApplication.cookieStore)) {
            Utils.removeCookies(this);
        } else {
            // The path is the url with its first Api.URL.length() characters removed, so Api.URL +
            // "/news" gives "/news".
            String path = url.substring(Api.URL.length(), url.length());
            cookieStr = "KT-TOKEN=" + (String) SharedPreferencesUtil.getData(this, "token", "");
            Utils.synCookies(this, path, url, cookieStr);
        }
        webView.loadUrl(url);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                //splash页面的返回
                if (!TextUtils.isEmpty(splash)&&splash.equals("splash")){
                    init();
                }else {
                    //普通页面的返回
                    if (page == 0) {//首页
                        finish();
                    } else {
                        // Moves back one page in history and lowers page. If there is no history,
                        // the screen closes even when page is above 0.
                        if (webView.canGoBack()) {//此时页面可以后退
                            page--;
                            webView.goBack();
                        }else {
                            finish();
                        }
                    }
                }
                break;
            case R.id.back_iv:
                // The second back icon always closes the screen, whatever history there is.
                finish();
                break;
            case R.id.title_right_search:
                // Shares the title and url currently shown, not the ones from the intent.
                Intent intent = new Intent();
                intent.setClass(this, WebShareActivity.class);
                intent.putExtra("title",mTitleName.getText().toString());
                intent.putExtra("url",webView.getUrl());
                startActivity(intent);
                break;
            case R.id.title_right_name:
                // Runs the page's own get_rules function.
                webView.loadUrl("javascript:get_rules()");
                break;
        }
    }

    /**
     * 判断应用是否首次启动，并跳转到首页或引导页
     */
    private void init() {
        // isFirst defaults to true. After the first run it is saved as false, so later runs go to
        // the main screen; commit writes it before returning.
        isFirst = sharedPreferences.getBoolean("isFirst", true);
        if (isFirst == false) {
            // goHome and skipAnother both finish this activity when the delayed message arrives.
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirst", false);
            editor.commit();
        }
    }

    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("NewApi")
    private  class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void app_return_link(String link) {
            String info = link;
            Log.e("+++++++++++", "return_link222=" + info);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_login(String link) {
            String info = link;
            Log.e("+++++++++++", "app_login=" + info);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }

        // 调用支付接口
        @JavascriptInterface
        public void app_coin(String json) {
            String info = json;
            Log.e("+++++++++++", "coin000=" + info);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }

        // 调用云购支付接口
        @JavascriptInterface
        public void app_go_pay(String json) {
            String info = json;
            Log.e("+++++++++++", "go_pay000=" + info);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }

        // 退出登录
        @JavascriptInterface
        public void app_loginout(String json) {
            String info = json;
            Log.e("+++++++++++", "app_loginout=" + info);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_return_items_title(String json) {
            String info = json;
            Log.e("+++++++++++", "return_items_title=" + info);
            Message msg = new Message();
            msg.what = 5;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }
        // 分享
        @JavascriptInterface
        public void app_to_share(String url,final String title,final String content) {
            String link = url;
            Log.e("+++++++++++", link + "\n" + title + "\n" + content);
           Intent intent = new Intent();
           intent.setClass(WebActivity.this, WebShareActivity.class);
           intent.putExtra("title",title);
           intent.putExtra("content",content);
           intent.putExtra("url",link);
           startActivity(intent);

        }

    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Newer path: only images can be picked, through a chooser built around
        // ACTION_GET_CONTENT.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds a timestamped jpg path under the public DCIM folder in "browser-photos", creating
        // the folders first.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        if (requestCode == REQUEST_FILE_PICKER) {
            if (mFilePathCallback4 != null) {
                // A cancelled pick, or a result with no intent, gives null.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // An OK result with no intent is treated as a camera capture. If a file exists at
                // mCameraFilePath, it is passed to the page.
                if (result == null && data == null
                        && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        WebActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                // The callback is answered even with null so the page is not left waiting. It is
                // then cleared so a later result is not delivered to it again.
                mFilePathCallback4.onReceiveValue(result);
                mFilePathCallback4 = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    // Nothing chosen is reported as an empty array rather than null.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
            }
        }
    }
    /**
     * 进入首页
     */
    private void goHome() {
        // Opens MainActivity and finishes this screen, so back does not return here.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * 跳转到引导页
     */
    private void skipAnother() {
        // Opens GuideActivity and finishes this screen.
        Intent i = new Intent(this, GuideActivity.class);
        startActivity(i);
        finish();
    }
    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rules as the title back button, including the
        // splash route through init.
        if (!TextUtils.isEmpty(splash)&&splash.equals("splash")){
            init();
        }else {
            //普通页面的返回
            if (page == 0) {//首页
                finish();
            } else {
               if (webView.canGoBack()) {//此时页面可以后退
                    page--;
                    webView.goBack();
                }else {
                    finish();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
