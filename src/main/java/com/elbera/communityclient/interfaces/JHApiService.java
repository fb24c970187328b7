package com.elbera.communityclient.interfaces;

import com.elbera.communityclient.model.WechatRepo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * WeChat sign-in calls, made through the RestAdapter of utils/WechatModel (relative to its
 * endpoint, https://api.weixin.qq.com/sns/). Replies arrive on the callback.
 */
public interface JHApiService {

    /**
     * Exchanges a refresh token for a new access token.
     */
    @GET("/oauth2/refresh_token")
    void requestRefresWechat(@Query("appid") String appid, @Query("grant_type") String grantType,
                             @Query("refresh_token") String refreshToken, Callback<WechatRepo> callback);

    /**
     * Reads the signed-in user's profile (nickname, headimgurl, ...).
     */
    @GET("/userinfo")
    void requestUserInfo(@Query("access_token") String accessToken, @Query("openid") String openid,
                         Callback<WechatRepo> callback);
}
