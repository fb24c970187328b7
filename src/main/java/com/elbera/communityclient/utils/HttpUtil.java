/*
 * Sends form POSTs through one shared okhttpfinal client and hands the parsed reply to an
 * HttpOperation, passing the url back with it. Most variants post to Api.BASE_API_URL and name the
 * target API in an "API" form field; postWechat puts it in the query string instead. The variants
 * differ in which common client fields they add to the caller's RequestParams and in the response
 * class the reply is parsed into: ApiResponse, WechatRepo, MapResponse or PointResponse. post and
 * postAd also write any Set-Cookie header into the shared MyApplication.cookieStore.
 */
package com.elbera.communityclient.utils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.orhanobut.logger.Logger;
import com.elbera.communityclient.MyApplication;
import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.widget.ProgressHUD;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpUtil {
    /**
     * Every method below sends through this one HttpRequest instance.
     */
    private static HttpRequest client = new HttpRequest();


    /**
     * The common fields are added to the caller's own RequestParams, so that object is changed by
     * this call.
     */
    public static void post(final String url, RequestParams params, final HttpOperation operation) {
        params.addFormDataPart("CLIENT_VAR", "1.0");
        params.addFormDataPart("CITY_ID", Global.city_id);
        params.addFormDataPart("CLIENT_API", Global.CUSTOM);
        // The token is read from SharedPreferences on each call, so the latest stored value is
        // sent; if none is stored, the TOKEN field is sent as "".
        params.addFormDataPart("TOKEN", (String) SharedPreferencesUtil.getData(MyApplication.instance, "token", ""));
        params.addFormDataPart("CLIENT_OS", Global.ANDROID);
        params.addFormDataPart("LAT", Global.myLat);
        params.addFormDataPart("LNG", Global.myLng);
        // The HTTP URL is always BASE_API_URL; this field is what selects the server-side API.
        params.addFormDataPart("API", url);
        params.addHeader("User-Agent", Global.usergent);
        client.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback<ApiResponse>() {
            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                // cookieStore is overwritten only when a Set-Cookie header is present; with
                // several such headers, OkHttp's Headers.get returns the last one.
                if (headers != null && headers.get("Set-Cookie") != null) {
                    MyApplication.cookieStore = headers.get("Set-Cookie");
                }
                // Logs the endpoint in query form for reading only; the request itself carries API
                // as a form field.
                Logger.e(Api.BASE_API_URL + "?API=" + url);
                Logger.json(response);
            }

            @Override
            protected void onSuccess(ApiResponse apiResponse) {
                // Passing url back lets one HttpOperation tell apart which request finished.
                operation.onSuccesOperation(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailureOperation(url, msg, errorCode);
                // Failure dismisses the progress HUD here; on success, dismissing it is left to
                // the operation.
                ProgressHUD.dismiss();
            }
        });
    }

    /**
     * Same as post except that no TOKEN field is added, and the whole parameter set is logged
     * instead of just the API name.
     */
    public static void postAd(final String url, RequestParams params, final HttpOperation operation) {
        params.addFormDataPart("CLIENT_VAR", "1.0");
        params.addFormDataPart("CITY_ID", Global.city_id);
        params.addFormDataPart("CLIENT_API", Global.CUSTOM);
        params.addFormDataPart("CLIENT_OS", Global.ANDROID);
        params.addFormDataPart("LAT", Global.myLat);
        params.addFormDataPart("LNG", Global.myLng);
        params.addFormDataPart("API", url);
        params.addHeader("User-Agent", Global.usergent);
        client.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback<ApiResponse>() {
            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                if (headers != null && headers.get("Set-Cookie") != null) {
                    MyApplication.cookieStore = headers.get("Set-Cookie");
                }
                Logger.e(Api.BASE_API_URL + "?" + params.toString());
                Logger.json(response);
            }

            @Override
            protected void onSuccess(ApiResponse apiResponse) {
                operation.onSuccesOperation(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailureOperation(url, msg, errorCode);
                ProgressHUD.dismiss();
                // Also logs the failure message.
                Logger.json(msg);
            }
        });
    }

    /**
     * Adds none of the common fields and no User-Agent header, carries the API name in the URL
     * query, parses the reply as WechatRepo, and neither logs nor dismisses the HUD.
     */
    public static void postWechat(final String url, RequestParams params, final HttpOperation operation) {
        client.post(Api.BASE_API_URL + "?API=" + url, params, new BaseHttpRequestCallback<WechatRepo>() {

            @Override
            protected void onSuccess(WechatRepo apiResponse) {
                operation.onSuccesOperation(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailureOperation(url, msg, errorCode);
            }
        });
    }

    /**
     * Adds the token but no LAT/LNG, reads the token through MainActivity.instance rather than
     * MyApplication.instance, and parses into MapResponse. It does not capture cookies, log, or
     * dismiss the HUD.
     */
    public static void postMap(final String url, RequestParams params, final HttpOperation operation) {
        params.addFormDataPart("CLIENT_VAR", "1.0");
        params.addFormDataPart("CITY_ID", Global.city_id);
        params.addFormDataPart("CLIENT_API", Global.CUSTOM);
        params.addFormDataPart("TOKEN", (String) SharedPreferencesUtil.getData(MainActivity.instance, "token", ""));
        params.addFormDataPart("CLIENT_OS", Global.ANDROID);
        params.addFormDataPart("API", url);
        params.addHeader("User-Agent", Global.usergent);
        client.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback<MapResponse>() {
            @Override
            protected void onSuccess(MapResponse apiResponse) {
                operation.onSuccesOperation(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailureOperation(url, msg, errorCode);
            }
        });

    }

    /**
     * Sends every common field including the token and parses into PointResponse; it logs the
     * reply and dismisses the HUD on failure, but does not capture cookies.
     */
    public static void postPoint(final String url, RequestParams params, final HttpOperation operation) {
        params.addFormDataPart("CLIENT_VAR", "1.0");
        params.addFormDataPart("CITY_ID", Global.city_id);
        params.addFormDataPart("CLIENT_API", Global.CUSTOM);
        params.addFormDataPart("CLIENT_OS", Global.ANDROID);
        params.addFormDataPart("LAT", Global.myLat);
        params.addFormDataPart("LNG", Global.myLng);
        params.addFormDataPart("API", url);
        params.addFormDataPart("TOKEN", (String) SharedPreferencesUtil.getData(MainActivity.instance, "token", ""));
        params.addHeader("User-Agent", Global.usergent);
        client.post(Api.BASE_API_URL, params, new BaseHttpRequestCallback<PointResponse>() {
            @Override
            public void onResponse(Response httpResponse, String response, Headers headers) {
                super.onResponse(httpResponse, response, headers);
                Logger.e(Api.BASE_API_URL + "?API=" + url);
                Logger.json(response);
            }

            @Override
            protected void onSuccess(PointResponse apiResponse) {
                operation.onSuccesOperation(url, apiResponse);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operation.onFailureOperation(url, msg, errorCode);
                ProgressHUD.dismiss();
            }
        });

    }
}
