/*
 * Tests the passport flows end to end against the test server: registering, logging in by password
 * or SMS code, resetting and changing passwords, and the checks that refuse bad input. The helpers
 * type into fields, tap buttons and then wait. sendCode waits until the server has issued a code,
 * and submitWithCode fills a whole code form with the right code or one sure to be wrong.
 * loginWith waits either for the login screen to finish or for the server's refusal in a dialog.
 * Results are checked in the stored preferences, in Global, and in the member records the server
 * holds.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The passport screens: register, log in by password or SMS code, forgotten and changed passwords. */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {
    /**
     * The application context, which the preference reads and launched intents share.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule host = TestHost.rule();

    /**
     * Each call starts a new login screen, so a test can log in more than once.
     */
    private static LoginActivity openLogin() throws Exception {
        return TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits on the latest toast's text, because toasts appear only after the server replies.
     */
    private static void toast(String text) throws InterruptedException {
        TestHost.runUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the send-code button and waits until the server holds a code for the mobile. */
    private String sendCode(Activity a, int button, String mobile) throws InterruptedException {
        TestHost.tap(a.findViewById(button));
        // The code is read back from the server after the tap, so the test types what was really
        // sent.
        TestHost.runUntil("an SMS code for " + mobile, () -> TestHost.server.smsCode(mobile) != null);
        return TestHost.server.smsCode(mobile);
    }

    /** Fills a form of mobile, SMS code (the one sent, or a wrong one) and password twice, and submits it. */
    private void submitWithCode(Activity a, int phone, int send, int codeField, int submit, String mobile, boolean rightCode,
                                String password) throws InterruptedException {
        type(a, phone, mobile);
        String code = sendCode(a, send, mobile);
        // A wrong code is always distinct from the sent one: if the sent code is 000000 it types
        // 111111, otherwise 000000.
        type(a, codeField, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        type(a, R.id.user_pwd, password);
        type(a, R.id.user_re_pwd, password);
        TestHost.tap(a.findViewById(submit));
    }

    /** Types the mobile and password into the login screen and waits until it has logged in. */
    private LoginActivity loginWith(String mobile, String password, boolean refused) throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.login_phonenumber, mobile);
        type(login, R.id.login_password, password);
        TestHost.tap(login, R.id.login);
        // A login counts as done once the screen finishes; a refusal leaves it open and shows the
        // server's message in a dialog.
        if (!refused) TestHost.runUntil("the login", login::isFinishing);
        else TestHost.runUntil("the server's refusal", () -> ShadowDialog.getLatestDialog() != null
                && TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("手机号或密码错误"));
        return login;
    }


    @Test
    public void registerWithAnSmsCodeThenLogInWithThePassword() throws Exception {
        LoginActivity login = openLogin();
        TestHost.tap(login, R.id.title_right_name);
        Activity register = TestHost.follow(login);
        submitWithCode(register, R.id.user_mobile, R.id.obtain_code, R.id.register_verify_number, R.id.register_btn,
                "13911112222", true, "abc123");
        // The toast comes first; only then is the screen checked as finishing and the member as
        // stored with the chosen password.
        toast("注册成功");
        assertTrue(register.isFinishing());
        assertEquals("abc123", TestHost.member("13911112222").get("passwd").getAsString());

        loginWith("13911112222", "abc123", false);
        // Logging in stores the mobile in preferences.
        assertEquals("13911112222", SharedPreferencesUtil.getData(app, "mobile", ""));
    }

    @Test
    public void logInByPasswordStoresTheTokenAndTheMineTabShowsTheMember() throws Exception {
        loginWith("13800000000", "123456", false);
        String token = (String) SharedPreferencesUtil.getData(app, "token", "");
        // The token in preferences and in Global match, and the member's uid and nickname come
        // from the login reply.
        assertEquals(token, Global.token);
        assertEquals("1", Global.uid);
        assertEquals("社区居民", SharedPreferencesUtil.getData(app, "nickname", ""));
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
        TextView money = main.findViewById(R.id.money_tv);
        // The mine tab shows the member's balance with two decimals, waited for because it loads
        // after the tab opens.
        TestHost.runUntil("the member's balance", () -> "100.00元".equals(money.getText().toString()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // The refused screen stays open and no token is stored, so the stored default comes back.
        assertTrue(!loginWith("13800000000", "wrong1", true).isFinishing());
        assertEquals("", SharedPreferencesUtil.getData(app, "token", ""));
    }

    @Test
    public void theWechatButtonReachesTheStandInWhichIsNotInstalled() throws Exception {
        LoginActivity login = openLogin();
        TestHost.tap(login, R.id.login_wechat);
        // Only the tag is set and a progress dialog shown; no screen is started, since nothing is
        // installed to take the request.
        assertEquals("Login", Global.WX_TAG);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.texts(hud.getWindow().getDecorView()).contains("正在跳转..."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInBySmsCode() throws Exception {
        LoginActivity login = openLogin();
        TestHost.tap(login, R.id.tv_message_login);
        Activity sms = TestHost.follow(login);
        assertEquals("立即登录", ((TextView) sms.findViewById(R.id.title_name)).getText().toString());
        type(sms, R.id.user_phone, "13800000000");
        String code = sendCode(sms, R.id.code, "13800000000");
        type(sms, R.id.login_verifynumber, code);
        TestHost.tap(sms, R.id.login);   // the server checks the code: its reply to the send carries none
        TestHost.runUntil("the login", sms::isFinishing);
        assertEquals(Global.token, SharedPreferencesUtil.getData(app, "token", ""));
        assertEquals("1", Global.uid);
        // The server drops the code once it is used to log in.
        assertNull(TestHost.server.smsCode("13800000000"));
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
        LoginActivity login = openLogin();
        TestHost.tap(login, R.id.tv_forget_password);
        Activity forget = TestHost.follow(login);
        submitWithCode(forget, R.id.user_phone, R.id.code_btn, R.id.et_verifynumber, R.id.confirm, "13800000000", true, "newpass");
        toast("找回密码成功");

        // After the reset the old password is refused and the new one logs in.
        loginWith("13800000000", "123456", true);
        loginWith("13800000000", "newpass", false);
    }

    @Test
    public void modifyPasswordWithTheSmsCodeOfTheMembersMobile() throws Exception {
        TestHost.login("13800000000");
        Activity modify = TestHost.launch(new Intent(app, ModifyPassWdActivity.class));
        submitWithCode(modify, R.id.user_phone, R.id.code_btn, R.id.et_verifynumber, R.id.confirm, "13800000000", true, "654321");
        toast("密码修改成功");
        assertEquals("654321", TestHost.member("13800000000").get("passwd").getAsString());
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        LoginActivity login = openLogin();
        // Each check is reached with the fields before it valid: an empty mobile first, then a
        // short one, then a full mobile with no password.
        assertEquals("手机号为空!", TestHost.submit(login, R.id.login_phonenumber, "", R.id.login));
        assertEquals("手机号长度为11位!", TestHost.submit(login, R.id.login_phonenumber, "1380000", R.id.login));
        assertEquals("密码为空", TestHost.submit(login, R.id.login_phonenumber, "13800000000", R.id.login));

        Activity register = TestHost.launch(new Intent(app, RegisterActivity.class));
        submitWithCode(register, R.id.user_mobile, R.id.obtain_code, R.id.register_verify_number, R.id.register_btn,
                "13911113333", false, "abc123");
        toast("验证码错误");
        // A refused registration stores no member.
        assertNull(TestHost.member("13911113333"));

        Activity sms = TestHost.launch(new Intent(app, MessageLoginActivity.class).putExtra("title", "短信登录"));
        type(sms, R.id.user_phone, "13800000000");
        // As in submitWithCode, the wrong code is picked so it can never equal the one sent.
        String wrong = "000000".equals(sendCode(sms, R.id.code, "13800000000")) ? "111111" : "000000";
        TestHost.submit(sms, R.id.login_verifynumber, wrong, R.id.login);
        toast("验证码错误");
        // The refused SMS login leaves Global.token unset, since nothing logged in during this
        // test.
        assertNull(Global.token);
    }
}
