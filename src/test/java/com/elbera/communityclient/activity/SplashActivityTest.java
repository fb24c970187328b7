/*
 * Starts the app as the launcher would and follows each branch of the start. The isFirst flag in
 * the SettingData preferences chooses between the guide and the main screen. An advert cached by
 * an earlier main screen makes the splash show a countdown. The server's version record decides
 * whether an update dialog appears and whether it can be dismissed. Tests change the server's data
 * or the preferences before launching, and read the result through the screen TestHost.follow
 * returns.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, guide, ad and update branches, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestRule host = TestHost.rule();

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher entry, so the test starts whatever screen the
        // app launches first.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return TestHost.launch(launcher);
    }

    private static String firstShopTitle() {
        // Reads the server's first shop title, so the expected text follows the server's data.
        return TestHost.server.data().getAsJsonArray("shops").get(0).getAsJsonObject().get("title").getAsString();
    }

    @Test
    public void firstLaunchGoesThroughGuideToMainWithTheHomeTabsShops() throws Exception {
        Activity guide = TestHost.follow(launch());
        assertTrue(guide instanceof GuideActivity);
        android.support.v4.view.ViewPager pages = guide.findViewById(R.id.guide_viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);   // swiped to the last page, which shows the start button
        TestHost.tap(guide, R.id.guide_start_tv);
        final Activity main = TestHost.follow(guide);
        assertTrue(main instanceof MainActivity);
        // The wait searches every text under the main window until the first shop's title appears.
        TestHost.runUntil("the home tab's shops",
                () -> TestHost.texts(main.getWindow().getDecorView()).contains(firstShopTitle()));
    }

    @Test
    public void laterLaunchGoesStraightToMain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingData", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        assertTrue(TestHost.follow(launch()) instanceof MainActivity);
    }

    @Test
    public void cachedAdShowsWithItsCountdownAndTappingItGoesOn() throws Exception {
        JsonObject ad = new JsonObject();
        ad.addProperty("thumb", "adv/1.png");
        ad.addProperty("link", "http://127.0.0.1/");
        // Appended to the server's adverts so the first main screen has one to cache.
        TestHost.server.data().getAsJsonArray("adverts").add(ad);
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingData", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        // The first run's MainActivity caches the server's adverts for the next splash.
        final Activity main = TestHost.follow(launch());
        TestHost.runUntil("the adverts to be cached",
                () -> com.elbera.communityclient.model.AdInfo.getInstance().isExist());

        // A second launch finds the cached advert and shows it instead of moving on.
        final Activity splash = launch();
        final TextView count = splash.findViewById(R.id.count_tv);
        TestHost.runUntil("the countdown", () -> count.getText().toString().endsWith("s"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ff_ad).getVisibility());
        // The full text must be exactly 5s, so the countdown starts at five and has not yet
        // ticked.
        assertEquals("5s", count.getText().toString());
        // peek leaves the queue intact; nothing may start while the countdown runs.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Tapping the countdown skips the rest of it and goes straight on to the main screen.
        TestHost.tap(count);
        assertTrue(TestHost.follow(splash) instanceof MainActivity);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndOnlyAnOptionalOneCanBeCancelled() throws Exception {
        JsonObject version = TestHost.server.data().getAsJsonObject("version");
        version.addProperty("apk_client_version", "1.1");
        // A force value of "1" makes the dialog mandatory.
        version.addProperty("apk_client_force_update", "1");
        Activity splash = launch();
        TestHost.runUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(version.get("apk_client_intro").getAsString(),
                ((TextView) forced.findViewById(R.id.content)).getText().toString());
        // A forced dialog hides its cancel control and cannot be cancelled by back or an outside
        // touch.
        assertEquals(View.GONE, forced.findViewById(R.id.tv_cancle).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        TestHost.runUntil("a while", () -> true);
        // Even after the wait the splash starts nothing while the forced dialog shows.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        forced.dismiss();
        // The same version record is reused with force set to "0" for an optional update.
        version.addProperty("apk_client_force_update", "0");
        splash = launch();
        // The wait needs a dialog other than the forced one, so it ends only on the second
        // launch's dialog.
        TestHost.runUntil("the optional update dialog", () -> ShadowDialog.getLatestDialog() != forced
                && ShadowDialog.getLatestDialog() != null);
        Dialog optional = ShadowDialog.getLatestDialog();
        TestHost.tap(optional.findViewById(R.id.tv_cancle));
        assertFalse(optional.isShowing());
        // isFirst was never cleared in this test, so cancelling leads to the guide.
        assertTrue(TestHost.follow(splash) instanceof GuideActivity);
    }
}
