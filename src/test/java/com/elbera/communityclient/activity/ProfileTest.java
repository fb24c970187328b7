/*
 * Tests the account screen reached from the mine tab, running under Robolectric against the fake
 * server that TestHost holds. Each test goes through openUser first. It logs a member in, launches
 * the main screen, waits until the mine tab shows that member, then taps the header to reach
 * UserActivity. The tests act on that screen or on the screens it starts. They then check three
 * things: the latest toast, the server's member record (TestHost.member), and the values the app
 * keeps in SharedPreferences and in Global. openUser also stores the main screen in the field
 * main, which the logout test reads after UserActivity has finished.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/** The account screen (UserActivity, from the mine tab's header) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The application context; the tests read SharedPreferences through it and write picked
     * pictures into its cache directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openUser. The logout test uses it to tap the order tab once the account screen
     * is gone.
     */
    private Activity main;

    @Rule
    public final TestRule host = TestHost.rule();

    /** Logs the member in, opens the mine tab until it shows the member, and taps its header. */
    private UserActivity openUser(String mobile) throws Exception {
        TestHost.login(mobile);
        main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
        TextView name = main.findViewById(R.id.username_tv);
        // Waits until the tab's name equals the nickname stored for this mobile on the server, so
        // the header is tapped only once the tab shows this member.
        TestHost.runUntil("the member's name", () -> TestHost.member(mobile).get("nickname").getAsString().equals(name.getText().toString()));
        TestHost.tap(main, R.id.head_ll);
        // follow returns the activity that the tap started; the header tap starts the account
        // screen, hence the cast.
        return (UserActivity) TestHost.follow(main);
    }


    /**
     * Polls until the most recent toast has exactly this text. An earlier toast with the same text
     * is not enough if another toast has come after it.
     */
    private static void toast(String text) throws InterruptedException {
        TestHost.runUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void modifyTheNickname() throws Exception {
        UserActivity user = openUser("13800000000");
        // The member's nickname before the change.
        assertEquals("社区居民", ((TextView) user.findViewById(R.id.name)).getText().toString());
        TestHost.tap(user, R.id.rl_modify_nick);
        Activity nick = TestHost.follow(user);
        ((EditText) nick.findViewById(R.id.et_name)).setText("老王");
        TestHost.tap(nick, R.id.confirm);
        toast("修改昵称成功");
        // The new name must reach both the server's record and the copy the app keeps in
        // SharedPreferences.
        assertEquals("老王", TestHost.member("13800000000").get("nickname").getAsString());
        assertEquals("老王", SharedPreferencesUtil.getData(app, "nickname", ""));
    }

    @Test
    public void modifyThePhoneWithTheCodeSentToTheNewOne() throws Exception {
        UserActivity user = openUser("13800000000");
        TestHost.tap(user, R.id.rl_modify_phone);
        Activity phone = TestHost.follow(user);
        // The form starts with the member's current mobile filled in.
        assertEquals("13800000000", ((EditText) phone.findViewById(R.id.phone)).getText().toString());
        ((EditText) phone.findViewById(R.id.user_pwd)).setText("123456");
        ((EditText) phone.findViewById(R.id.user_new_phone)).setText("13922223333");
        TestHost.tap(phone, R.id.btn_code);
        // The code is sent to the new number, so the test polls the server until it has recorded a
        // code for 13922223333.
        TestHost.runUntil("the code", () -> TestHost.server.smsCode("13922223333") != null);
        ((EditText) phone.findViewById(R.id.modify_verifynumber)).setText(TestHost.server.smsCode("13922223333"));
        ((EditText) phone.findViewById(R.id.user_pwd)).setText("654321");   // a wrong password, with the right code, is refused
        TestHost.tap(phone, R.id.confirm);
        toast("密码错误");
        // After the refusal the member is still stored under the old mobile.
        assertEquals("13800000000", TestHost.member("13800000000").get("mobile").getAsString());
        ((EditText) phone.findViewById(R.id.user_pwd)).setText("123456");
        TestHost.tap(phone, R.id.confirm);
        // The form finishing is the sign that the change went through.
        TestHost.runUntil("the new mobile", phone::isFinishing);
        assertEquals("13922223333", SharedPreferencesUtil.getData(app, "mobile", ""));
        // The member found under the new mobile still has uid 1, so the mobile was moved to the
        // existing member rather than given to a new one.
        assertEquals("1", TestHost.member("13922223333").get("uid").getAsString());
    }

    @Test
    public void uploadAPickedPictureAsTheAvatar() throws Exception {
        UserActivity user = openUser("13800000000");
        TestHost.tap(user, R.id.rl_head);
        // Tapping the avatar row opens a popup menu, taken here as the latest popup window of the
        // application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestHost.tap(menu.getContentView().findViewById(R.id.btn_pick_photo));
        // The picker is started for a result, so the test takes its intent from the account screen
        // and can answer it below.
        Intent picker = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());

        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40×30 JPEG so there is a file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // Returns the picked path under PhotoPickerIntent.KEY_SELECTED_PHOTOS, as if it had been
        // chosen in the picker.
        shadowOf(user).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerIntent.KEY_SELECTED_PHOTOS, picked));
        toast("上传成功");
        String face = TestHost.member("13800000000").get("face").getAsString();
        // The stored face path starts with the member's uid, which is 1 for 13800000000.
        assertTrue(face.startsWith("face/1-"));
        // Downloads the stored file from the server's attachs path and compares its byte count
        // with the picked file.
        try (InputStream in = new URL(TestHost.server.baseUrl() + "attachs/" + face).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void uploadAPhotoTakenWithTheCameraAsTheAvatar() throws Exception {
        UserActivity user = openUser("13800000000");
        TestHost.tap(user, R.id.rl_head);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // ReviewJobsTest.shoot takes the photo, starting from the menu's take-photo button.
        ReviewJobsTest.shoot(user, menu.getContentView().findViewById(R.id.btn_take_photo));
        toast("上传成功");
        assertTrue(TestHost.member("13800000000").get("face").getAsString().startsWith("face/1-"));
    }

    @Test
    public void unbindWechat() throws Exception {
        // This member starts out bound, as the first assertion checks.
        UserActivity user = openUser("13900000002");
        assertEquals("已绑定", ((TextView) user.findViewById(R.id.arrow_into_weixin)).getText().toString());
        TestHost.tap(user, R.id.rl_bind);
        toast("解绑成功");
        // The progress dialog shown while unbinding must be closed once the reply has come.
        assertFalse("正在解绑... is closed", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("未绑定", ((TextView) user.findViewById(R.id.arrow_into_weixin)).getText().toString());
        assertEquals("", TestHost.member("13900000002").get("wx_openid").getAsString());
        // Unbinding also resets Global.wx_type to "0".
        assertEquals("0", Global.wx_type);
    }

    @Test
    public void logOutClearsTheMemberAndTheOrderTabAsksForALogin() throws Exception {
        UserActivity user = openUser("13800000000");
        TestHost.tap(user, R.id.exit_login);
        // Checked without waiting, so leaving finishes the account screen within the tap itself.
        assertTrue(user.isFinishing());
        assertEquals("", SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals("", SharedPreferencesUtil.getData(app, "nickname", ""));
        // The token is gone from both SharedPreferences and Global, and so is the nickname.
        assertNull(Global.token);
        TestHost.tap(main, R.id.order_page);
        // With no token, the order tab starts LoginActivity rather than showing orders.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
