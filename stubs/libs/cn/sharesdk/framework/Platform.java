// Stand-in for ShareSDK's Platform in this build: no client of any platform is here, so signing in
// always answers through the listener's onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK it picks between signing in through the platform's own app and a
	 * web page.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void authorize() {
		fail(1);
	}

	public void showUser(String account) {
		fail(8);
	}

	private void fail(int action) {
		if (listener != null) {
			listener.onError(this, action, new Throwable(name + ": no such client here"));
		}
	}

	// what a share would post: the values set on the one-key share, plus the share type
	public static class ShareParams extends HashMap<String, Object> {
		public ShareParams(HashMap<String, Object> values) {
			super(values);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}
