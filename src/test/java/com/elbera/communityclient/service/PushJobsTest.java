package com.elbera.communityclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.activity.ShopDetailsActivity;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.dialog.ConfirmDialog;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** Push messages as the push service broadcasts them to service/JPushBroadcast, in front and in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        main = TestHost.controller(TestHost.launchMain());
        inFront(true);
    }

    /** What the device reports: this app's process in front (MainActivity its top screen) or in the background. */
    private void inFront(boolean front) {
        ActivityManager am = app.getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** The broadcast the push service sends: the alert text and the app's own JSON extras. */
    private void push(String action, String alert, String extras) throws Exception {
        Intent push = new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_ALERT, alert);
        push.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String extras(String type, String title, String url) {
        return "{\"type\":\"" + type + "\",\"link_title\":\"" + title + "\",\"link_url\":\"" + url + "\"}";
    }

    private static Dialog pushDialog() throws Exception {
        TestHost.runUntil("the push dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageInFrontShowsItsDialogAndOpensTheScreenItsLinkNames() throws Exception {
        push("MESSAGE_RECEIVED", "新店开业八折", extras("notice", "钟楼快餐", TestHost.server.baseUrl() + "shop/detail.html?shop_id=3"));
        Dialog dialog = pushDialog();
        assertEquals(Arrays.asList("钟楼快餐", "新店开业八折", "忽略", "查看"), TestHost.texts(dialog.getWindow().getDecorView()));
        TestHost.tap(dialog.findViewById(R.id.positive));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("shop_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationOpenedInTheBackgroundShowsMainsDialogAndOpensThePage() throws Exception {
        inFront(false);
        String page = TestHost.server.baseUrl() + "article.html?id=2";
        push("NOTIFICATION_OPENED", "物业费缴纳通知", extras("notice", "物业通知", page));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        inFront(true);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(toMain.getComponent(), 0).launchMode);
        main.newIntent(toMain);                       // so the running MainActivity takes it
        Dialog dialog = pushDialog();
        assertEquals(Arrays.asList("物业通知", "物业费缴纳通知", "忽略", "查看"), TestHost.texts(dialog.getWindow().getDecorView()));
        TestHost.tap(dialog.findViewById(R.id.positive));
        Intent web = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertEquals("物业通知", web.getStringExtra("title"));
    }

    @Test
    public void aMessageWithNoLinkOpensNothing() throws Exception {
        push("MESSAGE_RECEIVED", "欢迎加入社区", extras("notice", "欢迎", ""));
        TestHost.tap(pushDialog().findViewById(R.id.positive));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void anOrderNotificationOpensTheOrderTabAndARedPacketShowsNoDialog() throws Exception {
        push("MESSAGE_RECEIVED", "您收到一个红包", extras("hongbao", "红包", TestHost.server.baseUrl() + "hongbao.html"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        push("NOTIFICATION_OPENED", "您的订单已接单", extras("order", "订单", "#"));
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(3, ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void theRegistrationIdIsKept() throws Exception {
        JPushInterface.setRegistrationID("1a0018970a8d6e4b");
        TestHost.launchMain();
        JPushInterface.setRegistrationID("");
        assertEquals("1a0018970a8d6e4b", app.getSharedPreferences("SettingData", Context.MODE_PRIVATE).getString("registrationID", ""));
    }
}
