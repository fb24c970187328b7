/*
 * Builds one shared Retrofit adapter for the fixed API_URL endpoint and hands out JHApiService
 * proxies that decode JSON with a snake-case Gson.
 */
package com.elbera.communityclient.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.elbera.communityclient.interfaces.JHApiService;

import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class WechatModel {

    /**
     * Splits camel-case field names with underscores, so a field accessToken reads the JSON key
     * access_token.
     */
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();
    public static final String API_URL = "https://api.weixin.qq.com/sns/";

    /**
     * FULL logging prints headers and bodies of every request and response.
     */
    public static final RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(API_URL)
            .setConverter(new GsonConverter(gson))
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .build();

    /**
     * Each call creates a new proxy, and all of them share this adapter and converter.
     */
    public static JHApiService apiService() {
        return restAdapter.create(JHApiService.class);
    }
}
