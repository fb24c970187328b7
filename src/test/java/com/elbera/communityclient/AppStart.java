package com.elbera.communityclient;

import android.app.Activity;
import android.content.Intent;

import com.elbera.communityclient.activity.GuideActivity;
import com.elbera.communityclient.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=AppStart): starts the server replacement, launches the
 * manifest's launcher activity as Android would, follows the screens until MainActivity shows,
 * prints their texts and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void tearDown() {
        // Runs even when the test fails, so the server and the shared state don't reach the next
        // test.
        TestHost.stop();
    }

    @Test
    public void start() throws Exception {
        TestHost.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = TestHost.launch(launcher);
        show(screen);
        // Each follow waits up to 15 s for the current screen to start another; a screen that
        // starts none fails the run.
        while (!(screen instanceof MainActivity)) {
            screen = TestHost.follow(screen);
            show(screen);
            if (screen instanceof GuideActivity) {
                // The guide waits for the user: swipe to its last page and tap its start button as the user would.
                android.support.v4.view.ViewPager pages = screen.findViewById(R.id.guide_viewpager);
                // The last page is count - 1; tap only succeeds once the start button is shown
                // with a size.
                pages.setCurrentItem(pages.getAdapter().getCount() - 1);
                TestHost.tap(screen, R.id.guide_start_tv);
            }
        }
        final MainActivity main = (MainActivity) screen;
        // The home tab is ready when it shows the first stored shop's title.
        TestHost.runUntil("the home tab's shops", () -> TestHost.texts(main.getWindow().getDecorView())
                .contains(TestHost.server.data().getAsJsonArray("shops").get(0).getAsJsonObject().get("title").getAsString()));
        show(main);
    }

    private static void show(Activity screen) throws Exception {
        TestHost.runUntil("a screen to settle", () -> true);
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + " ==");
        for (String text : TestHost.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("  screenshot: " + TestHost.screenshot(screen, name));
    }
}
