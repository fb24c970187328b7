package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK's BaseReq (not served; sign-in and billing): a request to the WeChat app. */
public abstract class BaseReq {
}
