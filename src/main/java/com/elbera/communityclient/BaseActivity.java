/*
 * Base class for the app's screens. onCreate locks portrait and registers with EventBus through
 * initDa, and onDestroy undoes that and removes this instance's HTTP tasks by HTTP_TASK_KEY.
 * Subclasses set their layout, call initView, then call onCrash, which runs initData inside a
 * guard. A PushEvent that arrives while the app is in the foreground becomes a ConfirmDialog, but
 * only on the instance whose class matches the top task's activity. The empty HttpOperation
 * callbacks let subclasses override only the response types they use, and dispatchTouchEvent hides
 * the soft keyboard on taps outside a focused EditText.
 */
package com.elbera.communityclient;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpTaskHandler;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.PushEvent;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.MyHttpCycleContext;
import com.elbera.communityclient.utils.Utils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public abstract class BaseActivity extends AppCompatActivity implements MyHttpCycleContext, HttpOperation {

    /**
     * hashCode makes the key differ per instance. getHttpTaskKey hands it out, and onDestroy
     * passes the same string to HttpTaskHandler.removeTask.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();

    protected TextView mTitleName;
    protected ImageView mTitleBack;
    private TelephonyManager tManager;
    protected ConfirmDialog pushDialog;
    /**
     * Defaults to "" so that a push without a "type" key is handled as an ordinary message rather
     * than a "hongbao" one.
     */
    protected String type = "";
    protected File file;
    /**
     * Hold the latest push. The positive-button listener reads url and title from these fields
     * when it is clicked, not when the dialog is built, so a newer push changes what that button
     * opens.
     */
    protected String content, title, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registration is paired with the unregister in onDestroy. EventBus needs at least one
        // @Subscribe method on the class, which onEventMainThread provides.
        initDa();

    }

    public void initDa() {
        EventBus.getDefault().register(this);
    }

    /**
     * Subclasses call this themselves after setContentView; the base onCreate does not call it.
     */
    protected abstract void initView();

    /**
     * Any exception from initData shows the generic error toast and is written to a crash file, so
     * a failing initData does not end the activity.
     */
    public void onCrash() {
        try {
            initData();
        } catch (Exception e) {
            Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }
    }

    public void initData() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drops a push dialog left open while the screen was stopped, so it is not still showing
        // when the user returns.
        if (pushDialog != null)
            pushDialog.dismiss();
    }

    /**
     * With no threadMode given, EventBus calls this on the thread that posted the event; the
     * method name does not pick a thread.
     */
    @Subscribe
    public void onEventMainThread(PushEvent event) {
        if (!Utils.isBackground(getApplicationContext())) {

            try {
                content = event.getMsg();
                // getString throws JSONException when a key is missing. A push without link_title
                // or link_url is therefore dropped by the outer catch, with nothing shown.
                title = event.getInfo().getString("link_title");
                url = event.getInfo().getString("link_url");

                try {
                    // Unlike title and url, a missing or unreadable type only falls back to ""
                    // through this inner catch.
                    type = event.getInfo().getString("type");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("xxxxjson", "type0000");
                    type = "";
                }

                Log.e("xxxxjson", "content==" + content + ";title=" + title + ";url=" + url);


                // Every type except "hongbao" gets a dialog; "hongbao" pushes are ignored here.
                if (Utils.isEmpty(type) || !type.equals("hongbao")) {

                    Log.e("xxxxjson", "pushDialog=" + pushDialog);
                    // Only one push dialog exists per activity: the previous one is closed before
                    // it is replaced.
                    if (pushDialog != null)
                        pushDialog.dismiss();

                    pushDialog = new ConfirmDialog(this);

                    pushDialog.setCaption(title);
                    pushDialog.setMessage(content);
                    pushDialog.setCanceledOnTouchOutside(false);
                    // Copies the push into Global so that other code can read the last message.
                    Global.link_title = title;
                    Global.link_url = url;
                    Global.message = content;
                    Log.e("xxxxjson", "title=" + Global.link_title);

                    pushDialog.setNegativeButton("忽略", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pushDialog.dismiss();
                        }
                    });
                    pushDialog.setPositiveButton("查看", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Utils.getInfo reduces the url to a route string. A route starting
                            // with "#" or an empty route opens nothing. A route that
                            // Utils.isNative accepts (after Utils.toNative) goes to a native
                            // screen through GoIntent; any other route opens WebActivity with the
                            // full url and title. The dialog closes in every case.
                            String info = Utils.getInfo(url);
                            Log.e("xxxxjson", "info===" + info);
                            String nativeInfos = Utils.toNative(info);
                            Log.e("xxxxjson", "nativeInfos===" + nativeInfos);
                            if (!info.startsWith("#")) {
                                if (!Utils.isEmpty(info)) {
                                    if (Utils.isNative(nativeInfos)) {
                                        String tag = Utils.getTips(info);
                                        Utils.GoIntent(getApplicationContext(), info, tag);
                                    } else {
                                        Intent i = new Intent(getApplicationContext(), WebActivity.class);
                                        i.putExtra("url", url);
                                        i.putExtra("title", title);
                                        startActivity(i);
                                    }
                                }
                            }
                            pushDialog.dismiss();
                        }
                    });

                    Log.e("xxxxjson", "Running=" + getRunningActivityName());
                    Log.e("xxxxjson", "getSimpleName=" + getClass().getSimpleName());
                    Log.e("xxxxjson", "isShow=" + getRunningActivityName().endsWith(getClass().getSimpleName()));
                    // Every live BaseActivity is registered, so each one receives the push. Only
                    // the one whose simple class name equals the trimmed top-activity name shows
                    // the dialog. The log line above checks endsWith, but this test uses equals.
                    if (getRunningActivityName().equals(getClass().getSimpleName())) {
                        pushDialog.show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the full class name of the top activity in the top task and cuts off
     * "<package>.activity.". For example, "com.elbera.communityclient.activity.WebActivity"
     * becomes "WebActivity". If the package lookup fails, the prefix is empty and the full name is
     * returned, which never equals a simple name.
     */
    private String getRunningActivityName() {

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String runningActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
        PackageManager manager = this.getPackageManager();
        String package_name = "";
        try {
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            package_name = info.packageName + ".activity.";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String activityName = runningActivity.substring(package_name.length(), runningActivity.length());
        return activityName;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pushes resume and pause to the push and analytics SDKs so that both follow the visible
        // screen.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * 打开一个新的界面
     *
     * @param pClass
     */
    protected void openActivity(Class<?> pClass) {
        // A null bundle means the new screen gets no extras.
        openActivity(pClass, null);
    }

    /**
     * 打开一个新界面并传递数据
     *
     * @param pClass
     * @param pBundle
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * 显示一个消息
     *
     * @param message
     */
    public void displayToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取应用版本号
     *
     * @return versionName
     */
    protected String getVersionName() throws Exception {

        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // versionName comes from the installed package; a failed lookup reaches the caller as the
        // declared Exception.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    protected String getDeviceId_2() throws Exception {
        if (tManager == null) {
            // The TelephonyManager is looked up once and cached. getDeviceId needs the phone-state
            // permission and throws SecurityException without it.
            tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        String deviceId = tManager.getDeviceId();
        return deviceId;
    }

    @Override
    public Context getContext() {
        // Lets the HTTP layer use this activity as its Context.
        return this;
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_TASK_KEY;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs after unregistering, so a destroyed screen neither receives events nor keeps HTTP
        // tasks under its key.
        HttpTaskHandler.getInstance().removeTask(HTTP_TASK_KEY);
    }

    /**
     * The four onSuccesOperation overloads are empty; the static type of the response object
     * decides which one is called.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {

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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard, and it then continues through the normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. The bounds are exclusive, so a touch exactly on an edge counts as outside. For
     * example, an EditText at (0,100) of size 300x50: a tap at (150,120) returns false and a tap
     * at (150,200) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
