/*
 * Extends okhttpfinal's HttpCycleContext with a way to get an Android Context.
 */
package com.elbera.communityclient.utils;

import android.content.Context;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {
    Context getContext();
}
