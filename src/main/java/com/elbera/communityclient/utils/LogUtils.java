/*
 * Writes error logs, passing a null message as the text "null".
 */
package com.elbera.communityclient.utils;

import android.util.Log;

/**
 * Log wrappers.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
