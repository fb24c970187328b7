/*
 * Handles push broadcasts from the JPush SDK. onReceive reads the custom JSON extras and, when the
 * user has opened a notification, sets Global.Tag from the payload's type and then starts
 * MainActivity as a new task. Every broadcast then reaches receivingNotification. It drops a push
 * that repeats the previous link title, link URL and alert within 500 ms; otherwise it stores
 * those three values in Global and posts a PushEvent on the default EventBus. The timing state is
 * kept in instance fields, so it only spans broadcasts handled by the same receiver instance.
 */
package com.elbera.communityclient.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.model.PushEvent;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushBroadcast extends BroadcastReceiver {
	private static final String TAG = "xxxxjson";
	 private NotificationManager nm;
	 /**
	  * Type of the latest payload, or an empty string when the key is missing.
	  */
	 String type;
	
	/**
	 * Time in ms of the last push handled by receivingNotification; starting at 0 makes the first
	 * interval huge, so the first push is never a repeat.
	 */
	long lastClickTime=0;
	boolean isCommon=false;
	   @Override
	    public void onReceive(Context context, Intent intent) {
	        if (null == nm) {  
	            nm = (NotificationManager) context  
	                    .getSystemService(Context.NOTIFICATION_SERVICE);  
	        }  
	        Bundle bundle = intent.getExtras();  
	        //我们自己的JSON格式 
	        String extrasJson=bundle.getString(JPushInterface.EXTRA_EXTRA);
	        if(!TextUtils.isEmpty(extrasJson)) {
	        try {
				JSONObject object = new JSONObject(extrasJson);
				try{
					// A missing type key throws here; the empty fallback routes the push to the
					// final branch.
					type=object.getString("type");
				}catch (Exception e){
					e.printStackTrace();
					type="";
				}

					if(type.equals("order")){
							// Order notifications open the main screen on tap even while the app
							// is in the foreground.
							if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
								Log.e(TAG, "用户点击打开了order通知");
								Intent i = new Intent(context, MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Global.Tag="Group_Back";
								context.startActivity(i);
							}
					}else if(type.equals("hongbao")){

						if (Utils.isBackground(context)&&JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
							Log.e(TAG, "用户点击打开了通知");
							Intent i = new Intent(context, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Global.Tag="Order_Back";
							context.startActivity(i);
						}

					}else {
						// Any other type, including an empty one, opens with the notice marker,
						// and only from the background.
						if (Utils.isBackground(context)&&JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
							Log.e(TAG, "用户点击打开了通知");
							Intent i = new Intent(context, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Global.Tag="notice";
							context.startActivity(i);
						}
					}



			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
	        }
	        // Runs even when parsing above failed, because it parses the extras again on its own.
	        receivingNotification(context, bundle);
	    }
	 private void receivingNotification(Context context, Bundle bundle){  
	        String message = bundle.getString(JPushInterface.EXTRA_ALERT);  
			
	        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e(TAG,"extras11111="+extras);
	        try {
				if(!TextUtils.isEmpty(extras)) {
					JSONObject json = new JSONObject(extras);
					Log.e(TAG,"json111="+json+";message111="+message);
					long currentClickTime=System.currentTimeMillis();     //获取当前时间
					long intervalTime=currentClickTime-lastClickTime;     //获取两次时间间隔
					// Example: pushes at 10 000 and 10 300 ms give 300, a repeat candidate; an
					// interval of 0, or of 500 and up, is not.
					if(0<intervalTime&&intervalTime<500){
						isCommon=true;

					}else {
						isCommon=false;

					}
					// Updated even for dropped pushes, so a run of identical pushes each under 500
					// ms apart is reduced to the first.
					lastClickTime=currentClickTime;


					Log.e(TAG,"isCommon="+isCommon+";字段="+((json.getString("link_title").equals(Global.link_title))&&(json.getString("link_url").equals(Global.link_url))&&(TextUtils.equals(message, Global.message))));
					// getString throws JSONException when link_title or link_url is absent, which
					// skips the event. A null alert text is compared like any other value.
					if(isCommon&&(json.getString("link_title").equals(Global.link_title))&&(json.getString("link_url").equals(Global.link_url))&&(TextUtils.equals(message, Global.message))){
						return;
					}else{
					// Stored before posting so the next push is compared against this one.
					Global.link_title=json.getString("link_title");
					Global.link_url=json.getString("link_url");
					Global.message=message;
					EventBus.getDefault().post(new PushEvent(message, json));

				 }
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
	   }

}
