/*
 * Reads the display's current width and height in pixels from the context's display metrics.
 */
package com.elbera.communityclient.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
