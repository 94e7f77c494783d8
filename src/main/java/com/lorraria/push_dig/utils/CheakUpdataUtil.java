/*
 * Checks the server for a newer app version and offers an upgrade. cheak starts a GET of the
 * version endpoint. If the reply is JSON with a Result other than 1, its version number is
 * compared segment by segment with the installed versionName. If it is newer, a dialog offers to
 * pass the reply's banbenname to UpdateManager. versionBean carries the reply from the callback to
 * the dialog and the upgrade step, and isShowToast decides whether status toasts appear.
 */
package com.lorraria.push_dig.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.bean.BaseSingleBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * @description 检查更新
 * 
 */
public class CheakUpdataUtil {
	private Context context;
	private BaseSingleBean versionBean;
	/**
	 * When false, only the update dialog can appear; the network, no-data and already-latest
	 * toasts are suppressed.
	 */
	private boolean isShowToast = true;

	public CheakUpdataUtil(Context context) {
		super();
		this.context = context;
		isShowToast = true;
	}

	public CheakUpdataUtil(Context context, boolean isShowToast) {
		super();
		this.context = context;
		this.isShowToast = isShowToast;
	}

	public void cheak() {
		getVersionData();
	}

	private void getVersionData() {

		String updataUrl = MessageConstants.URL_HOST + MessageConstants.VERSION_UPDATE_URL;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.GET, updataUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("VersionUpdataDataException", arg0.toString());
				if (isShowToast) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("version_data_success", responseInfo.result);
				Gson g = new Gson();
				versionBean = StringUtils.isJson(responseInfo.result) ? g.fromJson(responseInfo.result,
						BaseSingleBean.class) : null;
				// A non-JSON body leaves versionBean null and is handled like Result 1: nothing is
				// compared.
				if (versionBean == null || versionBean.Result==1) {
					if (isShowToast) {
						Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				String ver = versionBean.data.banbennum;
				versionCompair(ver);
			}
		});
	}

	private String getAppVersion() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	private void versionCompair(String ver) {
		String v = getAppVersion();
		// Dots become commas before splitting because split takes a regex, where a bare dot would
		// match any character. Each segment must be a plain integer for Integer.parseInt.
		String[] oldString = v.replace(".", ",").split(",");
		String[] newString = ver.replace(".", ",").split(",");
		List<String> oldVersion = Arrays.asList(oldString);
		List<String> newVersion = Arrays.asList(newString);
		// Compares from the most significant segment. With installed 1.2 and server 1.2.1: 1=1,
		// then 2=2, then the missing third segment counts as 0 and 1>0 shows the dialog. With
		// installed 1.3.0 and server 1.2.9: 2<3 stops the loop and the already-latest toast is
		// shown.
		for (int i = 0; i < newVersion.size(); i++) {
			// 当前版本位数较少时，缺少的位按0比较
			int old = i < oldVersion.size() ? Integer.parseInt(oldVersion.get(i)) : 0;
			if (Integer.parseInt(newVersion.get(i)) > old) {
				showMessage();
				return;
			}
			// 高位已比当前版本小，后面的位不再比较
			if (Integer.parseInt(newVersion.get(i)) < old) {
				break;
			}
		}
		if (isShowToast) {
			Toast.makeText(context, "当前已经是最新版本！", Toast.LENGTH_SHORT).show();
		}
	}

	private void showMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		// The dialog can't be dismissed with back, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		StringBuffer message = new StringBuffer();
		message.append("最新版本号："+versionBean.data.banbennum);
		builder.setMessage(message);
		builder.setPositiveButton("确认升级", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updata();
					}
				});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dia = builder.create();
		dia.show();
	}

	private void updata() {
		// 检查更新
		UpdateManager updateManager = new UpdateManager(context,
				versionBean.data.banbenname);
		// Uses banbenname from the stored reply, so versionBean must still hold the reply that
		// opened the dialog.
		updateManager.checkUpdateInfo();

	}
}
