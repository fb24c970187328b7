/*
 * Flat holder of nine public strings plus one nested WechatData, whose items list may itself be
 * null.
 */
package com.elbera.communityclient.model;

public class WechatRepo {
    public String access_token;
    public String refresh_token;
    public String openid;
    public String unionid;
    public String nickname;
    public String headimgurl;
    public String error;
    public String message;
    public WechatData data;
    public String scope;
}
