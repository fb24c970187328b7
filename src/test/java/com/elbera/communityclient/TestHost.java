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
import android.widget.AbsListView;
import android.widget.TextView;

import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.server.CommunityServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: the server replacement with the app's setting
 * pointed at it, the device's permissions and location fix, the main looper, and following the
 * screens that the app starts.
 */
public final class TestHost {
    public static CommunityServer server;
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private TestHost() {
    }

    /** Starts the server replacement, points Api at it and gives the device a location fix. */
    public static CommunityServer start() throws Exception {
        resetGlobals();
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

    /** A rule that starts the server replacement before each test and stops it after. */
    public static org.junit.rules.TestRule rule() {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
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

    /** The stored member with this mobile, null if none. */
    public static com.google.gson.JsonObject member(String mobile) {
        return stored("members", "mobile", mobile);
    }

    /** A later launch from the launcher: the splash goes straight on to MainActivity, which this returns. */
    public static Activity launchMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("SettingData", android.content.Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        return follow(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /** The order the server stored last. */
    public static com.google.gson.JsonObject lastOrder() {
        com.google.gson.JsonArray orders = server.data().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** The text of the activity's text view with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** For a test class's @Rule: the server replacement started and the member logged in around each test. */
    public static org.junit.rules.TestRule rule(String mobile) {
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

    /** utils.Global's fields as a new process has them; each test starts with them (Android starts the app anew). */
    private static Map<java.lang.reflect.Field, Object> globals;

    private static void resetGlobals() throws IllegalAccessException {
        if (globals == null) {
            globals = new HashMap<>();
            for (java.lang.reflect.Field f : com.elbera.communityclient.utils.Global.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    Object value = f.get(null);
                    globals.put(f, value instanceof ArrayList ? new ArrayList<>((ArrayList<?>) value)
                            : value instanceof HashMap ? new HashMap<>((HashMap<?, ?>) value) : value);
                }
            }
        }
        for (Map.Entry<java.lang.reflect.Field, Object> e : globals.entrySet()) {
            Object value = e.getValue();
            if (value instanceof ArrayList) value = new ArrayList<>((ArrayList<?>) value);
            else if (value instanceof HashMap) value = new HashMap<>((HashMap<?, ?>) value);
            e.getKey().set(null, value);
        }
    }

    public static void stop() {
        com.elbera.communityclient.widget.ProgressHUD.dismiss();   // a loading dialog a screen left showing outlives the test
        CONTROLLERS.clear();
        try {   // calls a test leaves in flight are cancelled, so their replies (which skip a cancelled call) never reach the next test
            java.lang.reflect.Field client = cn.finalteam.okhttpfinal.HttpRequest.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            ((okhttp3.OkHttpClient) client.get(null)).dispatcher().cancelAll();
            // the screens of a test stay subscribed on the default bus: the next test gets a new one
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** Runs the main looper for a second, so that replies still on their way (a screen asks twice) land. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        runUntil("the replies on their way", () -> System.currentTimeMillis() > end);
    }

    /** Waits until the activity starts another screen, then launches that screen with its intent. */
    public static Activity follow(final Activity from) throws Exception {
        runUntil("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** The texts of each of the list's rows (all of them, shown or scrolled away). */
    public static List<List<String>> rows(AbsListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** Taps the list's row that shows the text, as a user does. */
    public static void clickItem(AbsListView list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rows);
    }

    /** Spins the wheel to the row as a finger does: scrolls there, lifts, and lets it settle. */
    public static void spin(com.elbera.communityclient.widget.WheelView wheel, int row) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        wheel.scrollTo(0, row * (int) (40 * wheel.getResources().getDisplayMetrics().density));
        wheel.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Like follow, but hands back the screen's controller, for a test that pauses and resumes it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followController(final Activity from) throws Exception {
        runUntil("a screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** The controller of a screen launched here, to hand it what Android hands a running screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(Activity activity) {
        return (ActivityController<T>) CONTROLLERS.get(activity);
    }

    /** The user comes back to a launched screen from another one: it pauses, stops, restarts and resumes. */
    public static void reenter(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    /** Taps the screen's control as a user does: only when it and its parents are shown and it has a size on the laid-out screen. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown()) throw new AssertionError(name + " is not shown, so it can't be tapped");
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError(name + " has no size on screen, so it can't be tapped");
        view.performClick();
    }

    /** Drags a finger from the view's top (down when dy is positive) or bottom (up) by dy and lifts it: a pull to refresh, or to load more. */
    public static void pull(View view, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        int y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 16; i++) {   // in steps, as a finger moves: a pull view passes through "pull" before "release"
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, 10, y + dy * i / 16, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** Taps the activity's control with this id, as a user does. */
    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null) throw new AssertionError(screen.getResources().getResourceEntryName(id) + " is not on " + screen.getClass().getSimpleName());
        tap(view);
    }

    /** Types the text into the field, clicks the button and returns the latest toast. */
    public static String submit(Activity a, int field, String text, int button) {
        ((android.widget.EditText) a.findViewById(field)).setText(text);
        tap(a, button);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the row of the list or grid at the position (headers counted), as a finger would. */
    public static void clickItem(android.widget.AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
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
    public static List<String> rowLines(android.widget.AbsListView list) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows(list)) out.add(String.join(" ", row));
        return out;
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

    /** The list's row at the position (past its header rows) as the laid-out list shows it, scrolled into view as a finger would, to be tapped. */
    public static View shown(android.widget.AbsListView list, int position) {
        int index = position + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // a frame: the list lays out what it was handed
        if (index < list.getFirstVisiblePosition() || index > list.getLastVisiblePosition()) {
            list.setSelection(index);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }
}
