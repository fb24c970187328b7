package com.elbera.communityclient;

import android.app.Application;

import com.elbera.communityclient.model.Api;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * Sets up what the screens need before any of them starts: the server addresses, the image
 * loader and the logger.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    /**
     * The last Set-Cookie header the server sent; empty while no session cookie is held.
     */
    public static String cookieStore = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run by the steps below can already reach the application.
        instance = this;
        // 服务器地址来自字符串资源
        Api.init(this);
        // Must run before any screen asks the image loader for an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Clearing first leaves exactly one adapter, so each log line prints once.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
