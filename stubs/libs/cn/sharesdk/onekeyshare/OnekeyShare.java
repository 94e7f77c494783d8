// Stand-in for ShareSDK's one-key share in this build: a list dialog of the app's own entries and the
// platforms; a platform share is only logged, then reported done. No network.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "SinaWeibo" };

	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private final ArrayList<String> labels = new ArrayList<String>();
	private final ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
	private ShareContentCustomizeCallback customizeCallback;
	private ShareSuccess shareSuccess;

	/**
	 * Empty here; the real one-key share turns off app sign-in before sharing.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		values.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		values.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		values.put("text", text);
	}

	public void setImagePath(String imagePath) {
		values.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		values.put("url", url);
	}

	public void setComment(String comment) {
		values.put("comment", comment);
	}

	public void setSite(String site) {
		values.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		values.put("siteUrl", siteUrl);
	}

	/**
	 * Both logos are dropped here and only the label shows, as a plain list item, while the real
	 * one-key share draws the logo.
	 */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
			View.OnClickListener ocl) {
		labels.add(label);
		listeners.add(ocl);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setShareSuccess(ShareSuccess shareSuccess) {
		this.shareSuccess = shareSuccess;
	}

	public void show(Context context) {
		final int own = labels.size();
		String[] items = labels.toArray(new String[own + PLATFORMS.length]);
		System.arraycopy(PLATFORMS, 0, items, own, PLATFORMS.length);
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which < own) {
					listeners.get(which).onClick(null);
				} else {
					share(new Platform(PLATFORMS[which - own]));
				}
			}
		}).show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams(values);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Log.i("OnekeyShare", "would post to " + platform.getName() + ": " + params);
		if (shareSuccess != null) {
			shareSuccess.onShareSuccess();
		}
	}
}
