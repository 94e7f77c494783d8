/*
 * Declares a single no-argument callback; implementers supply the action for a successful share.
 */
package cn.sharesdk.onekeyshare;

public interface ShareSuccess {
	public void onShareSuccess();
}
