// Stand-in for ShareSDK's Wechat platform in this build: only its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
