/*
 * Shows a web page inside the app and connects it to native screens, the stored login token and
 * file pickers. The launch URL from the intent is made absolute, the session cookie is seeded, and
 * the page is loaded; every link the page follows passes through shouldOverrideUrlLoading, which
 * re-syncs the token cookie and either opens a native screen or loads the link in the same
 * WebView. Page scripts call the object registered as "JH", whose methods post numbered messages
 * to mHandler on the main thread for login, coin, pay, link and logout actions. The page counter
 * and cookieStr are shared between the WebView callbacks and the back handling, and file inputs
 * are answered in onActivityResult.
 */
package com.elbera.communityclient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
 * Relies on initView running before initData, since initData reads the url field that initView
 * fills from the intent.
 */
public class WebSecondActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView mBack,mBackIv;
    private TextView mTitleName;
    /**
     * Launch URL; initData turns it into an absolute address, and mHandler accepts page messages
     * from its host as well as from Api.URL.
     */
    private String url;
    private String title;

    /**
     * Last cookie string read from or written to CookieManager; each navigation and each finished
     * page overwrites it.
     */
    String cookieStr = "";
    /**
     * Counts links followed inside this WebView, less the back steps taken; the title back button
     * and the hardware back key both use it to decide between going back and finishing.
     */
    int page = 0;
    JavaScriptInterface myJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Log.e("+++++++++++","WebSecondActivity");
        initView();
        onCrash();

    }

    @Override
    protected void initView() {
        // Reads the "url" extra, which initData later requires to be set.
        url = getIntent().getStringExtra("url");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBackIv= (ImageView) findViewById(R.id.back_iv);
        mBack.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void initData() {
        // Relative paths get the API base in front, e.g. "user/index" becomes Api.URL +
        // "user/index"; any value starting with "http", https included, is kept as it is.
        if (!url.startsWith("http")) {
            url = Api.URL + url;
        }
        showWeb();
    }

    /**
     * 加载网页
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void showWeb() {
        myJavaScriptInterface = new JavaScriptInterface(this);
        String ua = webView.getSettings().getUserAgentString();
        // Appends a fixed client suffix to the default user agent string.
        webView.getSettings().setUserAgentString(ua +"JHCommunityClient/1.2.20160808 (iPhone; iOS 9.2.1; Scale/3.00) com.jhcms.android.sq");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Counts every intercepted link, including ones that leave for a native screen,
                // and shows the close arrow from the first one on.
                page++;
                if(page>0){
                    mBackIv.setVisibility(View.VISIBLE);
                }

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieStr = cookieManager.getCookie(url);
                Log.e("11111111111", "网页的cookie="+(cookieStr != null));

                // Only links under Api.URL get the cookie synced; the path is the rest of the URL
                // after the base, e.g. Api.URL + "shop/1" gives "shop/1".
                if(cookieStr!=null && url.startsWith(Api.URL)) {
                    String path = url.substring(Api.URL.length(),url.length());
                    // When the cookie begins with the KT-GUID entry and a session is stored, the
                    // saved token goes in front, e.g. "KT-GUID=a" becomes
                    // "KT-TOKEN=<token>;KT-GUID=a"; in every other case the string stays
                    // unchanged.
                    if (cookieStr.startsWith("KT-GUID")) {
                        if (Utils.isEmpty(MyApplication.cookieStore)) {
                            cookieStr = cookieStr;
                        } else {
                            cookieStr = "KT-TOKEN=" + SharedPreferencesUtil.getData(WebSecondActivity.this, "token", "") + ";" + cookieStr;
                        }
                    } else {
                        cookieStr = cookieStr;
                    }
                    //同步cookie
                    Utils.synCookies(WebSecondActivity.this,path,url,cookieStr);
                }

                // The URL goes through the Utils helpers; if isNative accepts the result, GoIntent
                // opens the matching native screen with the tip tag and the WebView stays on the
                // current page.
                String infos = Utils.getInfo(url);
                String nativeInfos = Utils.toNative(infos);
                if (Utils.isNative(nativeInfos)) {
                    String tag = Utils.getTips(infos);
                    Utils.GoIntent(WebSecondActivity.this, nativeInfos, tag);
                } else {
                    view.loadUrl(url);
                }

                // Returning true tells the WebView the app has handled the link itself, so loading
                // happens only through the loadUrl call above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Keeps cookieStr in step with the cookies the finished page may have set.
                cookieStr =  cookieManager.getCookie(url);
                super.onPageFinished(view, url);
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // The back key is consumed on both key down and key up while history exists, but
                // only key down steps back, so one press moves back one page and lowers the
                // counter once.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        page--;
                        webView.goBack();
                    }
                    ret = true;
                }
                return ret;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title follows the title of the page now loaded.
                mTitleName.setText(title);


            }

            // These openFileChooser overloads carry no @Override; they match the signatures older
            // WebView builds call for file inputs, and all three open the same any-type picker
            // under REQUEST_FILE_PICKER.
            public void openFileChooser(ValueCallback<Uri> mUploadMessage) {
                mFilePathCallback4 = mUploadMessage;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
            }

            public void openFileChooser(ValueCallback mUploadMessage, String acceptType) {
                mFilePathCallback4 = mUploadMessage;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
            }

            public void openFileChooser(ValueCallback<Uri> mUploadMessage, String acceptType, String capture) {
                mFilePathCallback4 = mUploadMessage;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
            }

            // For Android 5.0
            public boolean onShowFileChooser(WebView view,
                                             ValueCallback<Uri[]> filePath,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                //for android 5.0+
                openFileChooserImplForAndroid5(filePath);
                // Returning true commits the activity to answer filePath later through
                // onReceiveValue in onActivityResult.
                return true;
            }
        });

        // Page scripts reach the bridge as the global object "JH", e.g. JH.app_login(...).
        webView.addJavascriptInterface(myJavaScriptInterface,"JH");
        // Pages are always fetched from the network, so each load sends the cookies synced just
        // before it.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With no stored session all WebView cookies are cleared before the first load; with one,
        // a start URL under Api.URL is given the token cookie for its path.
        if (Utils.isEmpty(MyApplication.cookieStore)) {
            Utils.removeCookies(this);
        } else if (url.startsWith(Api.URL)) {
            String path = url.substring(Api.URL.length(),url.length());
            cookieStr = "KT-TOKEN=" + SharedPreferencesUtil.getData(this, "token", "");
            //同步cookie
            Utils.synCookies(this,path,url,cookieStr);
        }
        Log.e("+++++++++++","second_url="+url);
        webView.loadUrl(url);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // With no followed links the title back button closes the screen; otherwise it
                // steps back in history and finishes once no history is left.
                if(page == 0){
                    finish();
                }else{
                    if (webView.canGoBack()) {
                        page--;
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;

            case R.id.back_iv:
                // The close arrow always finishes, whatever the history depth.
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 处理网页 JS 回调：跳转链接、登录、金币、支付、退出登录
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped unless the page now showing shares a host with Api.URL or with
            // the launch URL; this check reads the url field, because the url locals below are
            // declared inside the branches.
            if (!Utils.sameHost(webView.getUrl(), Api.URL) && !Utils.sameHost(webView.getUrl(), url)) {
                return;
            }
            // Code 0: the message is JSON like {"link": "..."} and the link opens in WebActivity;
            // malformed JSON or a missing key is printed and the message ignored.
            if (msg.what == 0) {
                Log.e("1111111111", "mHandler0000");
                try {
                    String link = "";
                    String url = (String) msg.obj;
                    JSONObject json = new JSONObject(url);
                    link = (String) json.get("link");
                    Log.e("1111111111", "link=" + link);

                    Intent intent = new Intent();
                    intent.setClass(WebSecondActivity.this, WebActivity.class);
                    intent.putExtra("url", link);
                    startActivity(intent);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (msg.what == 1) {
                // Code 1 opens the native login screen; the script's payload is not used.
                Intent intent = new Intent();
                intent.setClass(WebSecondActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (msg.what == 2) {
                // Code 2 needs string values for both "coin" and "backurl"; a missing key throws
                // JSONException before any screen opens.
                try {
                    String coin = "";
                    String backurl = "";
                    String url = (String) msg.obj;
                    JSONObject json = new JSONObject(url);
                    coin = (String) json.get("coin");
                    backurl = (String) json.get("backurl");

                    Intent intent = new Intent();
                    intent.setClass(WebSecondActivity.this, CoinActivity.class);
                    intent.putExtra("coin", coin);
                    intent.putExtra("backurl", backurl);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {
                // Code 3 reads six keys but forwards only need_pay as "amount", order_id, back_url
                // and a fixed "yungou" type to WebActivity; all six must be present, since one
                // missing key such as "notice" throws and skips the launch.
                try {
                    String num = "";
                    String notice = "";
                    String need_pay = "";
                    String back_url = "";
                    String order_id = "";
                    String thisUrl = "";
                    String url = (String) msg.obj;
                    JSONObject json = new JSONObject(url);
                    num = (String) json.get("num");
                    notice = (String) json.get("notice");
                    need_pay = (String) json.get("need_pay");
                    back_url = (String) json.get("back_url");
                    order_id = (String) json.get("order_id");
                    thisUrl = (String) json.get("this_url");

                    Intent intent = new Intent();
                    intent.setClass(WebSecondActivity.this, WebActivity.class);
                    intent.putExtra("amount", need_pay);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("type", "yungou");
                    intent.putExtra("back_url", back_url);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 4) {
                // Code 4 logs out locally: cookies, every stored preference, the cookie store and
                // the global token are cleared, then the screen closes.
                Utils.removeCookies(WebSecondActivity.this);
                SharedPreferencesUtil.cleanData(WebSecondActivity.this);
                MyApplication.cookieStore = "";
                Global.token = null;
                finish();
            } else if (msg.what == 5) {
            }
        }
    };

    /**
     * Bridge methods are called by the WebView on a thread of its own, not the main thread, so
     * each one only wraps its argument in a Message with a fixed code and posts it to mHandler,
     * which runs on the main thread and may start activities there.
     */
    private class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * 该方法在Android 4.2 版本之后（含4.2）需要加 @JavascriptInterface
         */
        @JavascriptInterface
        public void app_return_link(String infos) {
            // Code 0: ask for a link to open in a new web screen.
            Log.e("+++++++++++", "return_link222=" + infos);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = infos;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_login(String infos) {
            Log.e("+++++++++++", "app_login=" + infos);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = infos;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_coin(String infos) {
            Log.e("+++++++++++", "coin000=" + infos);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = infos;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_go_pay(String infos) {
            Log.e("+++++++++++", "go_pay000=" + infos);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = infos;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_loginout(String infos) {
            Log.e("+++++++++++", "app_loginout=" + infos);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = infos;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_return_items_title(String infos) {
            Log.e("+++++++++++", "return_items_title=" + infos);

            Message msg = new Message();
            msg.what = 5;
            msg.obj = infos;
            mHandler.sendMessage(msg);
        }
    }

    //choose picture
    private ValueCallback<Uri> mFilePathCallback4;
    /**
     * Pending callback from onShowFileChooser; it stays set from launching the picker until
     * onActivityResult answers it.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * The two request codes, 2 here and 1 below, tell onActivityResult which stored callback a
     * result belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private final static int REQUEST_FILE_PICKER = 1;

    /**
     * Stores the callback, then opens a system chooser limited to images, unlike the any-type
     * picker used by the older overloads.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Builds a DCIM/browser-photos path named by the current time in milliseconds, e.g.
        // "browser-photos/1700000000000.jpg", and creates the folder if needed.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        // chooser
        if (requestCode == REQUEST_FILE_PICKER) {
            if (mFilePathCallback4 != null) {
                // A cancelled pick or a result with no intent yields null.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                // An OK result with no intent is checked against the camera file path, which is
                // passed on and announced to the media scanner if it exists.
                if (result == null && data == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }

                // The callback is answered on every path, with null on cancel, and then cleared so
                // a later result cannot reach a stale callback.
                mFilePathCallback4.onReceiveValue(result);
                mFilePathCallback4 = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    // A picked file arrives as a one-element array; cancel or no data sends an
                    // empty array, which ends the page's pending file request.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
            }
        }
    }

}
