/*
 * Drives the main screen through TestHost and taps one bottom tab per test. The first test checks
 * which activity the tap starts. The second checks the views the tab fills and the value it writes
 * to preferences. There, the token is saved before launchMain, so the screen already has it in
 * preferences when it starts.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's tabs: the order tab's login gate and the mine tab's member info. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every test here runs under TestHost's rule. It is built with no phone number, unlike the
     * rule in MemberJobsTest.
     */
    @Rule
    public final TestRule host = TestHost.rule();

    @Test
    public void orderTabWithoutAMemberOpensLogin() throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        // getNextStartedActivity removes the intent it returns, so only the first activity started
        // since launch is checked.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mineTabShowsTheMembersInfoForAStoredToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The token for this phone number comes from the test server and is stored under "token"
        // before the activity exists.
        SharedPreferencesUtil.saveData(app, "token", TestHost.server.tokenFor("13800000000"));
        final Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
        final TextView money = main.findViewById(R.id.money_tv);
        // The balance shows up only after the tab has loaded it, so the test polls for the exact
        // text 100.00元 instead of asserting straight after the tap.
        TestHost.runUntil("the member's balance", () -> "100.00元".equals(money.getText().toString()));
        assertEquals("社区居民", ((TextView) main.findViewById(R.id.username_tv)).getText().toString());
        // The nickname must also be persisted under "nickname". The "" default makes an unsaved
        // value fail the comparison.
        assertEquals("社区居民", SharedPreferencesUtil.getData(app, "nickname", ""));
    }
}
