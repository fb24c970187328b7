package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (the JPush Android SDK is not served; a push service): there
 * is no push server, so this keeps the state the app sets (stopped or not, alias, tags), answers
 * alias/tag calls with code 0 on the main thread, and never registers by itself: the registration ID
 * is "" until a test's own call hands the one the push service would have given.
 * The constants are the SDK's intent action and extra names.
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean sStopped;
    private static String sAlias;
    private static Set<String> sTags;
    private static String sRegistrationID = "";

    public static String getRegistrationID(Context context) {
        return sRegistrationID;
    }

    /** A test's own call: the registration ID the push service would have given this device. */
    public static void setRegistrationID(String registrationID) {
        sRegistrationID = registrationID;
    }

    public static boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static void stopPush(Context context) {
        // Only a flag here; the SDK also stops push delivery until resumePush.
        sStopped = true;
    }

    public static void resumePush(Context context) {
        sStopped = false;
    }

    /** Statistics of screens shown, which go to the push server: nothing to record here. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, sTags, callback);
    }

    /** A null alias or tags leaves that one as it was. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, final TagAliasCallback callback) {
        if (alias != null) {
            sAlias = alias;
        }
        if (tags != null) {
            sTags = tags;
        }
        final String currentAlias = sAlias;
        final Set<String> currentTags = sTags;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, currentAlias, currentTags);
            }
        });
    }
}
