/*
 * Exercises the settings screen and the mine tab's entries as a member. The rule is given a phone
 * number, and setUp opens main on the mine tab with external storage reported as mounted. download
 * is shared by the update and cooperation tests. It takes the service start the screen queued,
 * clears FileProvider's static root cache, runs DownloadService by hand, and maps the installer's
 * URI back to a file in the app's external downloads directory. Other tests cover the picture
 * cache, the about, share and invite entries, the cooperation web link, feedback stored on the
 * server, and logging out.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;

import com.elbera.communityclient.DownloadService;
import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings and what hangs off it, the mine tab's invite and cooperation entries, and the cooperation applications. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned afresh in setUp before each test, so every test starts from its own main screen.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
        // Reported as mounted so the download code finds external storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private Activity settings() throws Exception {
        // set_iv is on the mine tab that setUp has already opened.
        TestHost.tap(main, R.id.set_iv);
        return TestHost.follow(main);
    }

    /** Runs the download service the screen started, as Android would, until it hands the file to the installer. */
    private File download() throws Exception {
        // peek leaves the intent queued; get, on the next line, takes it off.
        TestHost.runUntil("the download service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // FileProvider keeps each authority's roots in a static cache, which outlives this test's own files directory
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // The service is created and given the start intent with flags 0 and start id 1, as the
        // system would start it.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        TestHost.runUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file name is taken as the URI's last path segment, joined to the app's external
        // downloads directory.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheServer() throws Exception {
        Activity settings = settings();
        TestHost.tap(settings, R.id.ll_update);
        TestHost.runUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        TestHost.tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        File apk = download();
        assertEquals("communityclient-9.9.apk", apk.getName());
        // The server answers the download with the requested path as its body, so the content
        // shows which address was fetched.
        assertEquals("download/communityclient-9.9.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cacheAboutShareAndInvite() throws Exception {
        DiskCache pictures = ImageLoader.getInstance().getDiskCache();
        String picture = TestHost.server.baseUrl() + "big.png";
        // Twenty KiB of zero bytes are stored under the picture's address so the cache size shown
        // is above zero.
        pictures.save(picture, new ByteArrayInputStream(new byte[20 * 1024]), null);   // a picture the loader kept
        Activity settings = settings();
        assertNotEquals("0.00MB", TestHost.text(settings, R.id.tv_cach));
        TestHost.tap(settings, R.id.ll_clear_cach);
        assertEquals("0.00MB", TestHost.text(settings, R.id.tv_cach));
        // After clearing, the file the cache maps that address to must no longer exist.
        assertTrue("the picture is gone", !pictures.get(picture).exists());
        TestHost.tap(settings, R.id.ll_about_me);
        Activity about = TestHost.follow(settings);
        assertEquals("客服电话：400-800-1234", TestHost.text(about, R.id.about_phone));
        TestHost.tap(settings, R.id.ll_share);
        Activity share = TestHost.follow(settings);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_weixn_friend));
        // Choosing the friend option in the share dialog must end the share screen.
        TestHost.runUntil("the share screen's end", share::isFinishing);
        shadowOf((ListView) main.findViewById(R.id.second_lv)).performItemClick(1);
        // Item 1 of the mine list is the invite entry, which passes "setting" as its share extra.
        assertEquals("setting", shadowOf(main).getNextStartedActivity().getStringExtra("share"));
        shadowOf((ListView) main.findViewById(R.id.second_lv)).performItemClick(0);
        Intent cooperation = shadowOf(main).getNextStartedActivity();
        assertEquals(WebFirstActivity.class.getName(), cooperation.getComponent().getClassName());
        // Item 0 opens the cooperation page at the server's about address.
        assertEquals(TestHost.server.baseUrl() + "about", cooperation.getStringExtra("url"));
        WebFirstActivity web = TestHost.launch(cooperation);   // its link, as the web view hands a tapped one on
        android.webkit.WebView page = web.findViewById(R.id.webView);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(
                new String(new java.net.URL(page.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        // The href is resolved against the page address and handed to the web view's client as a
        // tapped link would be; it must start ApplyCooperationActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new java.net.URL(new java.net.URL(page.getUrl()), link.group(1)).toString());
        assertTrue(TestHost.follow(web) instanceof ApplyCooperationActivity);
    }

    private String suggest(Activity suggest, String content) throws Exception {
        // Clearing toasts first means the wait below ends only on a toast raised by this
        // submission.
        ShadowToast.reset();
        ((EditText) suggest.findViewById(R.id.et_suggest_content)).setText(content);
        TestHost.tap(suggest, R.id.confirm);
        TestHost.runUntil("the feedback's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackIsStoredAndEmptyFeedbackRefused() throws Exception {
        Activity settings = settings();
        TestHost.tap(settings, R.id.ll_suggest);
        Activity suggest = TestHost.follow(settings);
        // An empty text is refused by the screen itself, and the server stores nothing from it.
        assertEquals("意见内容不少于15个字", suggest(suggest, ""));
        String content = "希望积分商城能增加更多生活用品，谢谢！";
        assertEquals("意见反馈成功", suggest(suggest, content));
        JsonArray stored = TestHost.server.data().getAsJsonArray("feedbacks");
        // Exactly one feedback is stored, so the refused empty one never reached the server.
        assertEquals(1, stored.size());
        assertEquals(content, stored.get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void cooperationApplicationsAreStoredAndTheirAppDownloaded() throws Exception {
        FragmentActivity apply = TestHost.launch(new Intent(main, ApplyCooperationActivity.class));   // opened by nothing in the app
        String[] apps = {"download/staff.apk", "download/shop.apk"};
        for (int i = 0; i < 2; i++) {
            // Fragment i's apply button is tapped, the first fragment on the first pass and the
            // second on the next.
            TestHost.tap(apply.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.apply_btn));
            int n = i + 1;
            // n is a fresh effectively final copy for the lambda. The wait needs both the i+1th
            // stored application and a ConfirmDialog on screen.
            TestHost.runUntil("the application", () -> TestHost.server.data().getAsJsonArray("cooperations").size() == n
                    && ShadowDialog.getLatestDialog() instanceof com.elbera.communityclient.dialog.ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
            // The downloaded body is the requested path, so the first fragment must fetch the
            // staff app and the second the shop app.
            assertEquals(apps[i], new String(Files.readAllBytes(download().toPath()), StandardCharsets.UTF_8));
        }
        // The second stored application has type "shop", matching the second fragment.
        assertEquals("shop", TestHost.server.data().getAsJsonArray("cooperations").get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void loggingOutSendsTheMembersEntriesToLogin() throws Exception {
        TestHost.tap(main, R.id.head_ll);
        Activity user = TestHost.follow(main);
        TestHost.tap(user, R.id.exit_login);
        assertTrue(user.isFinishing());
        TestHost.tap(main, R.id.money_ll);
        // Once logged out, the money entry must send the member to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
