/*
 * Turns an incoming push message or notification into the in-app red dot: it sets the shared flag
 * and broadcasts COSTRECEIVER_ACTION so open screens can redraw.
 */
package com.lorraria.push_dig.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送：有新消息时点亮小红点
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// Only the in-memory flag is set here; the saved hasNewMessage preference is not
			// written.
			MyApplication.hasNewMessage = true;
			context.sendBroadcast(new Intent(MyApplication.COSTRECEIVER_ACTION));
		}
	}
}
