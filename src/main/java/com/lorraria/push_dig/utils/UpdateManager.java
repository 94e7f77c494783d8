/*
 * Downloads an APK on a worker thread into MessageConstants.FILE_PATH while a dialog shows the
 * percentage, then opens the system installer. The worker never touches views; it posts
 * DOWN_UPDATE, DOWN_OVER or DOWN_FAIL to a main-looper handler. That handler moves the bar,
 * dismisses the dialog and then installs or shows a toast. checkUpdateInfo starts the whole
 * sequence.
 */
package com.lorraria.push_dig.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorraria.push_dig.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk并打开安装
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context context;
	/**
	 * apk的下载地址
	 */
	private String apkUrl;
	private AlertDialog downloadDialog;
	private ProgressBar progressBar;
	private File apkFile;

	/**
	 * Bound to the main looper, so bar, dialog and toast work runs on the UI thread whichever
	 * thread sent the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressBar.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(context, "下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		// Each call shows a new dialog and starts another download thread.
		showDownloadDialog();
	}

	private void showDownloadDialog() {
		View v = View.inflate(context, R.layout.progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在下载新版本");
		builder.setView(v);
		// Cannot be cancelled, so it stays up until DOWN_OVER or DOWN_FAIL dismisses it.
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			File dir = new File(MessageConstants.FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Named after the URL's last path segment, e.g. .../app-v2.apk is saved as app-v2.apk,
			// replacing any earlier file of that name.
			apkFile = new File(dir, Uri.parse(apkUrl).getLastPathSegment());
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl)
					.openConnection();
			// This is -1 when the server sends no length; progress updates are then skipped and
			// the bar stays still.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[1024];
			int count = 0;
			int numread;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				if (length > 0) {
					// Multiplying as long avoids int overflow past about 21 MB: 5,000,000 of
					// 20,000,000 bytes gives 25.
					mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0)
							.sendToTarget();
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from the URL, the network or storage, ends here and shows the failure
			// toast.
			mHandler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// Needed because context may not be an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
