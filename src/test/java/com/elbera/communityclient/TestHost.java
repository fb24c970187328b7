package com.elbera.communityclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.server.CommunityServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Logs the member with this mobile in, storing what LoginActivity stores. */
    public static void login(String mobile) {
        Application app = RuntimeEnvironment.getApplication();
        String token = server.tokenFor(mobile);
        com.elbera.communityclient.utils.SharedPreferencesUtil.saveData(app, "token", token);
        com.elbera.communityclient.utils.SharedPreferencesUtil.saveData(app, "mobile", mobile);
        com.elbera.communityclient.utils.Global.token = token;
    }

    /** The server's stored row of the member with this mobile. */
    public static com.google.gson.JsonObject member(String mobile) {
        for (com.google.gson.JsonElement m : server.data().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("mobile").getAsString().equals(mobile)) return m.getAsJsonObject();
        }
        return null;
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

    /** A later launch: the launcher's splash goes straight on to MainActivity, whose controller is returned. */
    public static ActivityController<MainActivity> launchMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SettingData", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runUntil("MainActivity after the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the activity's text view with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
