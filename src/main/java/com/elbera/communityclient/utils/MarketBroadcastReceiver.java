/*
 * Relays each broadcast it receives as a new "GET_CATEID" broadcast, carrying the category id set
 * through setCate_id in the "message" extra.
 */
package com.elbera.communityclient.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MarketBroadcastReceiver extends BroadcastReceiver {
    String cate_id;
    Context context;

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiving Context is kept so sendMessage can broadcast with it; if setCate_id was
        // never called, the extra is null.
        this.context = context;
        sendMessage();
    }

    private void sendMessage() {
        Intent msgIntent = new Intent("GET_CATEID");
        msgIntent.putExtra("message", cate_id);
        context.sendBroadcast(msgIntent);
    }
}
