package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (the served SDK lacks pay(String); billing): there is no Alipay
 * here, so every payment ends unpaid, as cancelled by the user (resultStatus 6001).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        // Returns at once, unlike the SDK's blocking pay.
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
