package com.elbera.communityclient.model;

import android.content.Context;

import com.elbera.communityclient.R;

/**
 * The server's addresses. They are a setting, not constants: MyApplication calls init when the
 * app starts, which reads the string resource api_base_url (for example "http://127.0.0.1:8080/")
 * and derives every address from it.
 */
public class Api {

    /**
     * Prefix of the app's web pages; relative page paths such as "about/protocol/" are appended.
     */
    public static String URL;
    /**
     * The one address every request is posted to; the endpoint's name goes in the API form field.
     */
    public static String BASE_API_URL;
    /**
     * Prefix of the server's images; the relative photo paths in replies are appended.
     */
    public static String IMAGE_ADDRESS;

    public static void init(Context context) {
        init(context.getString(R.string.api_base_url));
    }

    /**
     * Derives the addresses from a base address that ends with "/".
     */
    public static void init(String baseUrl) {
        // The fields stay null until init runs.
        URL = baseUrl;
        BASE_API_URL = URL + "api";
        IMAGE_ADDRESS = URL + "attachs/";
    }
}
