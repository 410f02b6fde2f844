/*
 * Receives push broadcasts and keeps, in static fields, the BorderData most recently supplied
 * under each of four bundle names. A pass-through message (action 10001) is parsed, counted on the
 * application by its type and shown as a system notification. A client id (action 10002) is
 * registered with the server and saved to the "pushClient" preference that LoginService sends at
 * login. The static fields outlive a single onReceive call and are shared across instances; each
 * is replaced only when its bundle arrives and is never cleared here.
 */
package com.ixdemex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.app.AppEntry;

import org.json.JSONObject;

public class MessionSever extends BroadcastReceiver {
	
	/**
	 * A non-null value supplies, through getBorderName, the broadcast action that messages are
	 * forwarded to.
	 */
	static BorderData mMsgData = null;
	static BorderData mData = null;
	static BorderData mMainData = null;
	static BorderData mNotifyData = null;
	/**
	 * Incremented before each sendToNotify2 call, so the first notification uses id 1 and each
	 * later one a new id.
	 */
	static int notify_id = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// These four lookups run for every intent, whatever its action, so any broadcast can
		// update the stored targets.
		Bundle msgBorderBundle = intent.getBundleExtra("msgBorderBundle");
		
		if (msgBorderBundle != null) {
			mMsgData = (BorderData)msgBorderBundle.getSerializable("msgBorderInfo");
		}
		
		Bundle borderBundle = intent.getBundleExtra("borderBundle");
		
		if (borderBundle != null) {
			mData = (BorderData)borderBundle.getSerializable("borderInfo");
		}
		
		Bundle mainBundle = intent.getBundleExtra("mainHallBundle");
		
		if (mainBundle != null) {
			mMainData = (BorderData)mainBundle.getSerializable("mainBundle");
		}
		
		Bundle notifyBundle = intent.getBundleExtra("notifyBorderBundle");
		
		if (notifyBundle != null) {
			mNotifyData = (BorderData)notifyBundle.getSerializable("notifyBorderInfo");
		}
		
		Bundle bundle = intent.getExtras();
		
		if(bundle!=null){
			Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
			// getInt yields 0 when no action is present, which matches neither case, so nothing
			// further happens.
			switch (bundle.getInt("action")) {
				case 10001: {// 透传消息
					byte[] payload = bundle.getByteArray("payload");
					if (payload != null) {
						// The payload bytes are decoded with the platform default charset.
						String data = new String(payload);
						Log.e("sendNotifyMsg", data);
						handleMsg(data, context);
					}
					break;
				}
				case 10002: {
					String cid = bundle.getString("clientid");
					updateData(cid);
					// The id is saved after the registration request is started; LoginService
					// later reads it from this preference.
					SystemUtil.writePreferences("pushClient", "clientId", cid);
					break;
				}
			}
		}

	}
	
	/**
	 * No display is measured in this request, so phoneDpi is sent as the fixed "0*0"; the server's
	 * reply is ignored.
	 */
	private void updateData(String pClientId) {
		Build build = new Build();
		String deviceType = build.MANUFACTURER;
		String deviceVersion = build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String sysType = "android";
		
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage pResponse) {
				
			}
		}.setUrl("/pushToolController.do?logoClientId")
		 .addParam("clientId", pClientId)
		 .addParam("sysType", sysType)
		 .addParam("systemVersion", osVersion)
		 .addParam("phoneType", deviceType)
		 .addParam("phoneDpi", "0*0")
		 .commit();
	}
	
	/**
	 * Types outside 1 to 9, including a missing type that optInt turns into 0, add to no counter
	 * but still produce a notification. Invalid JSON is logged and produces no notification.
	 */
	private void handleMsg(String pData, Context pContext) {
		if (pData == null || pData.length() == 0) {
			return;
		}
		
		try {
			JSONObject jMsg = new JSONObject(pData);
			
			// type 1 counts as a message, types 2-9 as other pushes
			int msgType = jMsg.optInt("type");
			 switch (msgType) {
			 case 1:
				 XetApplication.getInstance().addPushMessageCount();
				 break;
			 case 2:
			 case 3:
             case 4:
             case 5:
             case 6:
             case 7:
             case 8:
             case 9:
            	 XetApplication.getInstance().addPushOtherCount();
            	 break;
			 }
			
			// A missing content field becomes "", and the notification is still posted with empty
			// text.
			sendToNotify2(pContext, jMsg.optString("content"), null);
		} catch (Exception ex) {
			Log.e("GetuiSdkDemo", "handleMsg failed", ex);
			
		}
	}
	
	/**
	 * 
	 * @param content 消息内容
	 */
	private void sendNotifyMsg(String content, Context context) {
		// Routing order: a notify target gets a broadcast first, then the main target, then a
		// system notification. notifyMail is set to "1" only when the notify target is absent.
		if (mNotifyData != null) {
			Intent notifyIntent = new Intent();
			notifyIntent.setAction(mNotifyData.getBorderName());
			context.sendBroadcast(notifyIntent);
		} else if (mMainData != null) {
			MsgService.setNotifyMail("1");
			Intent mainIntent = new Intent();
			mainIntent.setAction(mMainData.getBorderName());
			context.sendBroadcast(mainIntent);
		} else {
			MsgService.setNotifyMail("1");
			sendToNotify(context, content);
		} 
	}
	
	/**
	 * 发送个人消息
	 * @param content
	 * @param context
	 */
	private void sendPersonMsg(String content, String sendId, Context context) {
		// A message target gets the broadcast only when its userId equals sendId; otherwise
		// selfMail is set and the main target, if any, is told. Without a message target, the
		// order is board target, then main target, then a notification, and every path except the
		// board target sets selfMail.
		if (mMsgData != null) {
			if (mMsgData.getUserId().equals(sendId)) {
				Intent personIntent = new Intent();
				personIntent.setAction(mMsgData.getBorderName());
				context.sendBroadcast(personIntent);
			} else {
				MsgService.setSelfMail("1");
				if (mMainData != null) {
					Intent personMainIntent = new Intent();
					personMainIntent.setAction(mMainData.getBorderName());
					context.sendBroadcast(personMainIntent);
				}
			}
		} else if (mData != null) {
			Intent msgIntent = new Intent();
			msgIntent.setAction(mData.getBorderName());
			context.sendBroadcast(msgIntent);
		} else if (mMainData != null) {
			MsgService.setSelfMail("1");
			Intent mainIntent = new Intent();
			mainIntent.setAction(mMainData.getBorderName());
			context.sendBroadcast(mainIntent);
		} else {
			MsgService.setSelfMail("1");
			sendToNotify(context, content);
		} 
	}

	/**
	 * Always uses id 0 and request code 0, so each call replaces the previous notification posted
	 * this way.
	 */
	private void sendToNotify(Context pContext, String pTitle) {
		NotificationManager ntMg = 
				(NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.an_ixdemex_icon;
		notification.tickerText = pTitle;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        CharSequence contentTitle = "伙食团"; // 通知栏标题
        CharSequence contentText = pTitle; // 通知栏内容
        Intent notificationIntent = new Intent(pContext, AppEntry.class); // 点击该通知后要跳转的Activity
        PendingIntent contentItent = PendingIntent.getActivity(pContext, 0, notificationIntent, 0);

        notification.setLatestEventInfo(
        		pContext, contentTitle, contentText, contentItent);

        try {
                ntMg.notify(0, notification);
        } catch (Exception ex) {
                Log.e("ixdemexNotify", ex.getMessage());
        }
	}
	
	private void sendToNotify2(Context pContext, String pContent, Bundle extras) {
		++MessionSever.notify_id;
		NotificationManager ntMg = 
				(NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification();
		notification.icon = R.drawable.an_ixdemex_icon;
		notification.tickerText = pContent;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		// The title comes from the app_name resource, while sendToNotify uses a fixed string.
		CharSequence contentTitle = pContext.getString(R.string.app_name); // 通知栏标题
		CharSequence contentText = pContent; // 通知栏内容
		Intent notificationIntent = new Intent(pContext, AppEntry.class); // 点击该通知后要跳转的Activity

		if (extras != null) {
			notificationIntent.putExtras(extras);
		}
		
		// Using notify_id as the request code gives each notification its own PendingIntent, so
		// extras attached to one are not overwritten by another.
		PendingIntent contentItent = PendingIntent.getActivity(pContext, MessionSever.notify_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		                                       
		notification.setLatestEventInfo(
				pContext, contentTitle, contentText, contentItent);
		
		try {
			// A fresh id per call lets notifications stack instead of replacing each other.
			ntMg.notify(MessionSever.notify_id, notification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
