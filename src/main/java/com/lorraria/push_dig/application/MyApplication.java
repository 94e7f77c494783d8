/*
 * Runs once per process start. It first starts push, then loads the saved account id and the push
 * and red-dot flags from the shared preferences into statics that the rest of the app reads.
 */
package com.lorraria.push_dig.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {
	/**
	 * 是否有新消息（消息页和底部栏的小红点）
	 */
	public static boolean hasNewMessage;
	/**
	 * 是否接收推送
	 */
	public static boolean isPushMessage;
	/**
	 * 收到新消息时发出的广播
	 */
	public static final String COSTRECEIVER_ACTION = "com.lorraria.push_dig.COSTRECEIVER_ACTION";

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		SharedPreferences sp = SharepreUtil.getInstant(this);
		// -1 is the default when no id is saved, and the tests treat it as signed out.
		MessageConstants.UID = sp.getInt("id", -1);
		isPushMessage = sp.getBoolean("isPushMessage", true);
		if (!isPushMessage) {
			JPushInterface.stopPush(this);
		}
		hasNewMessage = sp.getBoolean("hasNewMessage", false);
	}
}
