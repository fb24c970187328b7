/*
 * Runs the launch sequence. It clears cached shop, menu and count data, fades the root view in for
 * two seconds, then asks for fine location and takes one location fix. The fix, or the last saved
 * fix on error, is written into Global and preferences before the app version is posted to the
 * server. The response either opens an update dialog or moves on to an optional ad carousel with a
 * five-second countdown. Every branch ends in init(), which posts a delayed message to mHandler
 * that opens the guide on first launch and the main screen afterwards.
 */
package com.elbera.communityclient.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.orhanobut.logger.Logger;
import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.UpdateDialog;
import com.elbera.communityclient.model.AdInfo;
import com.elbera.communityclient.model.AdInfos;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.model.FoundNumberCache;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.ShopIdInfos;
import com.elbera.communityclient.model.ShopMenuCaches;
import com.elbera.communityclient.model.StorageInfo;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.CycleViewPager;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.ViewFactory;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements AMapLocationListener, View.OnClickListener, HttpCycleContext, HttpOperation {
    /**
     * Short wait, in milliseconds, between init() choosing a target and mHandler switching to it.
     */
    private static final long SPLASH_DELAY_MILLIS = 100;
    private static final int REQUEST_CODE = 0;

    private CycleViewPager cycleViewPager;
    private FrameLayout root;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationListener mLocationListener;
    private AMapLocationListener mListener;

    List<String> waimai_list = new ArrayList<String>();
    List<String> market_list = new ArrayList<String>();
    String found_key;
    boolean isFirst = false;
    boolean isShow = false;
    DataInfos dataInfos;

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    /**
     * Drives both navigation and the ad countdown on the main thread. Message 3 reposts itself
     * every second. With mCount starting at 5 the label reads 5s, 4s, 3s, 2s, 1s, and init() runs
     * on the tick that shows 1s, because the post-decrement leaves mCount at 0 then.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    skipAnother();
                    break;
                case 3:
                    mCountTv.setText((mCount--) + "s");
                    if (mCount == 0) {
                        init();
                    }
                    // Reposting continues after init(); the loop ends when onDestroy removes all
                    // pending messages.
                    mHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // checkPermission must exist before onResume, which runs right after onCreate and uses it.
        checkPermission = new CheckPermission(this);
        initView();
        Global.isUse = true;
        onCrash();
    }

    /**
     * Wraps initData so that an exception during start-up shows a toast and is written to the
     * crash file instead of ending the activity.
     */
    private void onCrash() {
        try {
            initData();
        } catch (Exception e) {
            Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }
    }

    protected void initView() {

        cycleViewPager =
                (CycleViewPager) getFragmentManager().findFragmentById(R.id.cycle_viewpager);

        root = (FrameLayout) this.findViewById(R.id.root);

        mCountTv = (TextView) this.findViewById(R.id.count_tv);
        ff_ad = (FrameLayout) this.findViewById(R.id.ff_ad);
        mCountTv.setOnClickListener(this);
        // Restores the saved login token into Global, or an empty string when none was stored.
        Global.token = (String) SharedPreferencesUtil.getData(this, "token", "");

        sharedPreferences = getSharedPreferences("SettingData", Activity.MODE_PRIVATE);
        // Stores the current push registration ID in the SettingData preferences on each launch;
        // commit writes it synchronously.
        String registrationID = JPushInterface.getRegistrationID(this);
        sharedPreferences.edit().putString("registrationID", registrationID).commit();

        // The millisecond timestamp makes the QR image path differ on each launch.
        Global.filePath = getFilesDir() + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";

    }

    /**
     * Must run after initView, since it uses root and ff_ad. It clears the per-shop caches listed
     * in ShopIdInfos and the found_number cache, then loads the saved ad list. Last, it starts the
     * fade whose end begins the location step.
     */
    public void initData() {
        Global.usergent = getUserAgent();
        if (ShopIdInfos.getInstance().isExist()) {
            market_list = ShopIdInfos.getInstance().loadAccount().market_shopid;
            waimai_list = ShopIdInfos.getInstance().loadAccount().waimai_shopid;
            if (waimai_list != null) {

                // Each waimai shop id maps to a StorageInfo key, e.g. id 12 gives waimai_12; only
                // keys that exist are cleared.
                for (int i = 0; i < waimai_list.size(); i++) {

                    String key = "waimai_" + waimai_list.get(i);

                    if (StorageInfo.getInstance().isExist(key)) {

                        StorageInfo.getInstance().clearAccount(key);
                    }

                }
            }

            if (market_list != null) {

                // Market ids map to ShopMenuCaches keys with the market_ prefix, e.g. market_7.
                for (int i = 0; i < market_list.size(); i++) {

                    String key = "market_" + market_list.get(i);

                    if (ShopMenuCaches.getInstance().isExist(key)) {

                        ShopMenuCaches.getInstance().clearAccount(key);
                    }

                }

            }
            // The id list itself is dropped last, after it has been used to find the keys above.
            ShopIdInfos.getInstance().clearAccount();

        }
        found_key = "found_number";
        if (FoundNumberCache.getInstance().isExist(found_key)) {

            FoundNumberCache.getInstance().clearAccount(found_key);
        }

        // With no stored ads, or a stored empty list, the ad frame is hidden and isShowBanner
        // stays false, so setShowBanner later goes straight to init(). A stored non-empty list
        // leaves the layout as is until the version response sets isShowBanner.
        if (AdInfo.getInstance().isExist()) {
            advert_items = AdInfo.getInstance().loadAccount().advert_items;
            if (advert_items.size() == 0) {
                root.setVisibility(View.VISIBLE);
                ff_ad.setVisibility(View.GONE);
                isShowBanner = false;
            }

        } else {
            // An empty list rather than null keeps the size() checks in the version response and
            // ShowBanner valid.
            advert_items = new ArrayList<AdInfos>();
            root.setVisibility(View.VISIBLE);
            ff_ad.setVisibility(View.GONE);
            isShowBanner = false;
        }
        Logger.e("banners=" + advert_items.size());

        // Fades root from half to full opacity over 2000 ms; fillAfter keeps it opaque once done.
        AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
        alpha.setDuration(2000);
        alpha.setFillAfter(true);
        root.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Location starts at once if fine location is already granted; otherwise the
                // answer arrives in onRequestPermissionsResult under request code 1.
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    location();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 1, grantResults is not checked, so location() runs whether or not the
        // permission was granted.
        switch (requestCode) {
            case 1:
                location();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new location client with this activity as listener. It starts high-accuracy
     * updates every 2000 ms, with addresses and without mock locations. onLocationChanged stops
     * the updates after the first non-null result.
     */
    private void location() {
        mLocationClient = new AMapLocationClient(this);
        //设置定位监听
        mLocationClient.setLocationListener(this);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);

        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // The version check is requested after a good fix, or after a location error once
            // updates are stopped.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                // Global.lat and Global.lng keep the raw coordinates, while myLat, myLng and point
                // below hold the converted ones.
                Global.lat = aMapLocation.getLatitude();
                Global.lng = aMapLocation.getLongitude();
                // Updates were started as periodic, so stopping after the first good fix keeps
                // later updates from overwriting Global and repeating the version request.
                mLocationClient.stopLocation();
                aMapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);//定位时间
                aMapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                aMapLocation.getCity();
                aMapLocation.getCityCode();

                // Utils.google_bd_encrypt converts the fix; its result is what is stored in
                // Global.point, myLat and myLng and persisted below.
                LatLng point = Utils.google_bd_encrypt(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                Global.point = new LatLonPoint(point.latitude, point.longitude);
                Global.myLat = point.latitude;
                Global.myLng = point.longitude;
                Global.city_code = aMapLocation.getCityCode();

                // Saved as strings so that the error branch can parse them back when a later
                // launch gets no fix.
                SharedPreferencesUtil.saveData(this, "lat", Global.myLat + "");
                SharedPreferencesUtil.saveData(this, "lng", Global.myLng + "");
                SharedPreferencesUtil.saveData(this, "city_code", Global.city_code);


                // Marks that Global now holds a position.
                Global.isAddress = true;
                Log.e("onLocationChanged", "Global.point" + Global.point);
                Log.e("onLocationChanged", "Global.isAddress" + Global.isAddress);
                requestUpdate("client/v2/data/appver");

            } else {
                //定位失败:errCode错误码，errInfo错误信息，详见错误码表。
                Log.e("++++++++++", "33333333");
                // Falls back to the last saved fix only when a lat string exists. lng is parsed
                // without its own check because the success branch saves both together.
                if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(this, "lat", ""))) {

                    Global.myLat = Double.parseDouble((String) SharedPreferencesUtil.getData(this, "lat", ""));
                    Global.myLng = Double.parseDouble((String) SharedPreferencesUtil.getData(this, "lng", ""));
                    Global.city_code = (String) SharedPreferencesUtil.getData(this, "city_code", "");
                    Global.point = new LatLonPoint(Global.myLat, Global.myLng);
                    Global.isAddress = true;
                    // The error text is shown only when a saved fix was restored; without one,
                    // Global keeps its earlier values and isAddress is not set here.
                    Toast.makeText(this, aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT)
                            .show();
                }
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                mLocationClient.stopLocation();
                requestUpdate("client/v2/data/appver");

            }
        }
    }

    /**
     * Ends the splash. It reads isFirst, which is true when it was never stored, then queues
     * GO_GUIDE and clears the flag on first launch, or queues GO_HOME otherwise. It is reached
     * from the countdown, the skip label, a failed or rejected version request, or setShowBanner
     * without ads.
     */
    private void init() {
        isFirst = sharedPreferences.getBoolean("isFirst", true);
        if (!isFirst) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            // The flag is cleared at once, so the next launch goes home even if the guide is left
            // early.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // 存入数据
            editor.putBoolean("isFirst", false);
            // 提交修改
            editor.commit();
        }
    }

    private void requestAd(String api) {
        RequestParams requestParams = new RequestParams(this);
        HttpUtil.postAd(api, requestParams, this);
    }

    /**
     * Posts an empty JSON object as the data form part to the version endpoint; the reply comes
     * back to onSuccesOperation or onFailureOperation with that url.
     */
    private void requestUpdate(String api) {
        RequestParams requestParams = new RequestParams(this);
        JSONObject jsonObject = new JSONObject();
        String json = jsonObject.toString();
        requestParams.addFormDataPart("data", json);
        HttpUtil.post("client/v2/data/appver", requestParams, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/v2/data/appver":
                if (apiResponse.error.equals("0")) {
                    try {
                        // The banner is enabled only here and only when ads were loaded, so
                        // setShowBanner and onResume see it only after a successful version check.
                        if (advert_items.size() > 0) {
                            isShowBanner = true;
                        }
                        DataInfos infos = apiResponse.data;
                        // Compares versionName parts as numbers, so "1.10" is newer than "1.9".
                        if (Utils.compareVersion(getVersion(), infos.apk_client_version) < 0) {
                            // A force flag of "1" sets isShow, which makes onResume ask for the
                            // version again each time the user comes back, e.g. from the download
                            // page.
                            if ("1".equals(infos.apk_client_force_update)) {//强制更新
                                isShow = true;

                                showUpdate(infos.apk_client_intro, infos.apk_client_download, true);
                            } else {//不强制更新
                                isShow = false;

                                showUpdate(infos.apk_client_intro, infos.apk_client_download, false);
                            }
                        } else {
                            // The installed version is current or newer, so go on to the ads or
                            // straight to init().
                            setShowBanner();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SplashActivity.this, "很抱歉,程序出现异常!", Toast.LENGTH_SHORT).show();
                        Utils.saveCrashInfo2File(e);
                        init();
                    }
                } else {
                    init();
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        init();
    }

    @Override
    public void onSuccesOperation(String url, MapResponse apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, WechatRepo apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {

    }

    /**
     * Builds the update dialog with the release notes. Only a non-forced dialog gets a cancel
     * action, which dismisses it and continues with setShowBanner. The forced one offers only the
     * download action, so the splash stops there until onResume asks again.
     */
    public void showUpdate(String update, String path, boolean isForce) {
        final UpdateDialog updateDialog = new UpdateDialog(SplashActivity.this);
        updateDialog.setContent(update);
        if (!isForce) {
            updateDialog.setIsShow(!isForce);
            updateDialog.setOnCancleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    setShowBanner();
                }
            });
        }
        updateDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // Opens the download path with ACTION_VIEW, so whichever app handles that URL
                // fetches the package.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(path);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        updateDialog.show();
    }

    /**
     * Returns the installed versionName, or "0" if the package lookup throws.
     */
    public String getVersion() {
        String version = "0";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * 进入主页面
     */
    private void goHome() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        // finish() takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * 引导页
     */
    private void skipAnother() {
        Intent i = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(i);
        finish();
    }


    //权限
    private void startPermissionActivity() {
        // Opens PermissionActivity with request code 0 and the full PERMISSION list; its result
        // comes back in onActivityResult.
        PermissionActivity.startActivityForResult(this, 0, PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from that screen closes the splash; any other result lets the launch
        // sequence go on.
        if (requestCode == 0 && resultCode == 1) {

            finish();
        }
    }

    private CheckPermission checkPermission;

    /**
     * The permissions checked in onResume and handed to PermissionActivity.
     */
    static final String[] PERMISSION = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CAMERA,
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        if (checkPermission.permissionSet(PERMISSION)) {
            startPermissionActivity();
        }
        if (isShow) {
            requestUpdate("client/v2/data/appver");
        }
        // Resuming with ads enabled and no forced update restarts the banner through
        // setShowBanner.
        if (isShowBanner && !isShow) {
            setShowBanner();
        }
    }

    public String getUserAgent() {
        // Builds a WebView only to read the default user agent, then appends a fixed client
        // suffix. WebView needs the main thread, which is where initData calls this from onCreate.
        WebView webview = new WebView(this);
        String user_agent = webview.getSettings().getUserAgentString() + "JHCommunityClient/1.2.20160808 (iPhone; iOS 9.2.1; Scale/3.00) com.jhcms.android.sq";
        return user_agent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_tv:
                // Tapping the countdown label cuts the countdown short by calling init() at once.
                init();
                break;
        }

    }

    TextView mCountTv;
    /**
     * Seconds left on the ad countdown, decremented by message 3.
     */
    int mCount = 5;
    private FrameLayout ff_ad;
    private boolean isShowBanner = false;


    @Override
    public String getHttpTaskKey() {
        return null;
    }

    /**
     * With ads enabled, builds the carousel and sends the first countdown message at once, and
     * later ticks follow every second. Without ads it goes straight to init().
     */
    public void setShowBanner() {
        if (isShowBanner) {
            ShowBanner();
            mHandler.sendEmptyMessage(3);
        } else {
            init();
        }
    }

    private List<AdInfos> advert_items;

    private void ShowBanner() {


        if (advert_items.size() > 0) {
            ff_ad.setVisibility(View.VISIBLE);
            ArrayList<String> photo = new ArrayList<String>();


            for (int i = 0; i < advert_items.size(); i++) {
                // Each ad thumb is appended to Api.IMAGE_ADDRESS to form its image URL.
                photo.add(Api.IMAGE_ADDRESS + advert_items.get(i).thumb);
            }

            List<ImageView> views = new ArrayList<>();

            // A copy of the last image goes in front and a copy of the first at the end, so n ads
            // give n+2 views. For example, ads A, B, C give the views C, A, B, C, A for cyclic
            // paging.
            views.add(ViewFactory.getImageView(this, photo.get(photo.size() - 1)));

            for (int i = 0; i < photo.size(); i++) {

                views.add(ViewFactory.getImageView(this, photo.get(i)));

            }

            views.add(ViewFactory.getImageView(this, photo.get(0)));
            cycleViewPager.setCycle(true);
            cycleViewPager.setData(views, photo, new CycleViewPager.ImageCycleViewListener() {
                @Override
                public void onImageClick(String info, int postion, View imageView) {
                    Logger.e("onImageClick:postion=" + postion);

                    // Subtracts one from the pager position before indexing advert_items, so
                    // position 1 opens advert_items[0].
                    int index = postion - 1;

                    Log.i("---------", advert_items.get(index).link + "---- advert_items-----" + advert_items.size());

                    // Only ads whose link starts with http act on a click; the others do nothing.
                    if (advert_items.size() > 0 && !TextUtils.isEmpty(advert_items.get(index).link)
                            && advert_items.get(index).link.startsWith("http")) {//轮播图必须链接到网页，否则不可点击

                        Log.i("---------", advert_items.get(index).link + "-----");
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, WebActivity.class);
                        intent.putExtra("url", advert_items.get(index).link);
                        // A splash extra is added to the intent, and finish() removes the splash
                        // so the web page takes its place.
                        intent.putExtra("splash", "splash");
                        startActivity(intent);
                        finish();


                    }
                }

                @Override
                public void onPageChange(int postion) {

                }
            });
            cycleViewPager.setWheel(false);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("splash", "onClick: 100");
        // Removes every pending navigation and countdown message so none fires after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
