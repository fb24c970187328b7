/*
 * Bundles a message string with an optional JSONObject into one event, both set once in the
 * constructor.
 */
package com.elbera.communityclient.model;

import org.json.JSONObject;

public class PushEvent {
    String msg;
    public JSONObject orderInfo;

    public PushEvent(String mMsg, JSONObject orderInfo) {
        this.msg = mMsg;
        this.orderInfo = orderInfo;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the same object as the public orderInfo field, so changes through either are shared.
     */
    public JSONObject getInfo() {
        return orderInfo;
    }
}
