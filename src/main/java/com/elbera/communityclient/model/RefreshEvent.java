/*
 * Wraps a single message string that is set only by the constructor and never changed.
 */
package com.elbera.communityclient.model;

public class RefreshEvent {

    private String mMsg;

    public RefreshEvent(String mMsg) {
        this.mMsg = mMsg;
    }

    public String getmMsg() {
        return mMsg;
    }
}
