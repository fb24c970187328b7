package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics (an analytics service: its served jars fail Robolectric's
 * bytecode verification). It records nothing and sends nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
