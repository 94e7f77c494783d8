/*
 * Keeps at most one app-wide progress dialog in a static field. Showing a new one first dismisses
 * the old one, and the delayed dismiss closes only the dialog that was current when it was called.
 */
package com.lorraria.push_dig.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局共用的进度框
 */
public class DialogUtils {
	private static ProgressDialog progressDialog;
	private static final long DELAY = 300;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "正在加载，请稍候。。。");
	}

	public static void showProgressDialog(Context context, String message) {
		// Closing the previous dialog first keeps only one on screen and drops the reference to
		// its context.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * 稍等片刻再关闭（只关闭当前这个进度框）
	 */
	public static void dismissProgressDialogWithDelay() {
		// Captured so that if a new dialog is shown within the 300 ms, the runnable closes only
		// this old one and leaves the field pointing at the new one.
		final ProgressDialog dialog = progressDialog;
		if (dialog == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (progressDialog == dialog) {
					progressDialog = null;
				}
			}
		}, DELAY);
	}

	public static void dismissDialogWithoutDelay() {
		dismissProgressDialog();
	}
}
