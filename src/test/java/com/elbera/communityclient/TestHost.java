package com.elbera.communityclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.server.CommunityServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: the server replacement with the app's setting
 * pointed at it, the device's permissions and location fix, the main looper, and following the
 * screens that the app starts.
 */
public final class TestHost {
    public static CommunityServer server;

    private TestHost() {
    }

    /** Starts the server replacement, points Api at it and gives the device a location fix. */
    public static CommunityServer start() throws Exception {
        server = new CommunityServer();
        server.start();
        Api.init(server.baseUrl());
        com.elbera.communityclient.utils.Global.usergent = "CommunityClient";   // as SplashActivity sets it before any screen
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.2600);
        fix.setLongitude(108.9400);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return server;
    }

    /** For a test class's @Rule: the server started and the member logged in before each test, the server stopped after it. */
    public static org.junit.rules.TestRule member(final String mobile) {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
                login(mobile);
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    /** The stored row of the server's collection whose key has the value, null if none. */
    public static com.google.gson.JsonObject stored(String collection, String key, String value) {
        for (com.google.gson.JsonElement row : server.data().getAsJsonArray(collection)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) return row.getAsJsonObject();
        }
        return null;
    }

    /** Opens the screen with the extras its caller puts (name, value, ...) and lets its first posts go. */
    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Logs the member with this mobile in, storing what LoginActivity stores. */
    public static void login(String mobile) {
        Application app = RuntimeEnvironment.getApplication();
        String token = server.tokenFor(mobile);
        com.elbera.communityclient.utils.SharedPreferencesUtil.saveData(app, "token", token);
        com.elbera.communityclient.utils.SharedPreferencesUtil.saveData(app, "mobile", mobile);
        com.elbera.communityclient.utils.Global.token = token;
    }

    /** A later launch from the launcher: the splash goes straight on to MainActivity, which it returns. */
    public static Activity main() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SettingData", android.content.Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        return follow(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    public static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; replies arrive from okhttp's threads. */
    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits until the activity starts another screen, then launches that screen with its intent. */
    public static Activity follow(final Activity from) throws Exception {
        runUntil("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return launch(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The texts of each row the list's adapter makes, one string a row. */
    public static List<String> rows(android.widget.AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts((View) list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Clicks the list's row at the position, as a tap on it does. */
    public static void clickRow(android.widget.AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
