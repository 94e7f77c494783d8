// Stand-in for ShareSDK's entry class in this build: hands out the plain Platform stand-ins, no network.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	/**
	 * Empty here, unlike ShareSDK, which sets itself up on init.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	public static void logDemoEvent(int event, Platform platform) {
		Log.i("ShareSDK", "event " + event + " on " + (platform == null ? null : platform.getName()));
	}
}
