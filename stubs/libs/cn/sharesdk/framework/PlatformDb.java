// Stand-in for ShareSDK's PlatformDb in this build: the signed-in user, always nobody here.
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}
}
