/*
 * Shows a web page chosen by the launching Intent, with the user id and item id added to its URL,
 * and gives that page a JavaScript bridge named "myobj" for sharing and for opening the item's
 * outside link. onCreate reads the extras and starts loadImg on a background thread to save the
 * picture to a fixed file. setUrl then builds the URLs, loads the page and sets the title from
 * keywords in the URL. When page script calls popul, a user whose UID is -1 is sent to
 * LoginActivity; anyone else gets the one-key share sheet, whose image is the file loadImg wrote.
 * A successful share calls addShare, which reports the share and reloads the page.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareSuccess;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.adapter.HomeListAdapter;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.QRUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class InfoActivity extends Activity implements OnClickListener{
	private ImageView backImgView;
	private TextView titleTextView;
	private WebView infoView;
	private Context context;
	/**
	 * Overwritten in onCreate from Intent extras; setUrl and showShare call contains on infoUrl
	 * and linkUrl, so the launching Intent must supply both.
	 */
	private String infoUrl = "", linkUrl = "", pid = "";
	private String shareString = "";
	private HomeListAdapter hla;
	private String picUrl = "";
	/**
	 * Built once in setUrl; infoUrlWithUid is the page the WebView loads and what popul logs.
	 */
	private String infoUrlWithUid = "", linkUrlWithUid = "";
	/**
	 * yuanUrl comes from the "yuan" extra and is what buy, read and dowm open. shareUrl is rebuilt
	 * on each showShare, and the copy and QR buttons read it only when tapped.
	 */
	private String yuanUrl = " ", shareUrl = " ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		context = this;
		backImgView = (ImageView) findViewById(R.id.info_imgbtn_back);
		titleTextView = (TextView) findViewById(R.id.info_textview_title);
		infoView = (WebView) findViewById(R.id.info_webvoew_info);
		titleTextView.setText(context.getResources().getString(
				R.string.share_happy));
		addListener();
		infoUrl = getIntent().getStringExtra("MessageInfo");
		linkUrl = getIntent().getStringExtra("LinkInfo");
		shareString = getIntent().getStringExtra("ShareName");
		pid = getIntent().getStringExtra("SharePid");
		yuanUrl = getIntent().getStringExtra("yuan");
		picUrl = getIntent().getStringExtra("pictureUrl");
		// Runs in the background, so the share sheet can open before the file at the image path
		// has been written again.
		loadImg(picUrl);
		
		setUrl();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Downloads url, decodes it and writes it again as a quality-90 JPEG to the fixed path that
	 * showShare uses, then asks the media scanner to index it. Any failure is printed and
	 * swallowed, such as a null or malformed url or a response BitmapFactory cannot decode (null
	 * bitmap). The old file is deleted first, so a failed download never leaves a previous image
	 * behind.
	 */
	private void loadImg(final String url){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL imageUrl = new URL(url);
					File file = new File("/sdcard/test.jpg");
					// 先删掉上一张图，下载失败时不会分享旧图
					if (file.exists()) {
						file.delete();
					}
					InputStream in = imageUrl.openStream();
					Bitmap bitmap = BitmapFactory.
							decodeStream(in);
					in.close();
					try (FileOutputStream fos = new FileOutputStream(file)) {
						bitmap.compress(CompressFormat.JPEG, 90, fos);
						fos.flush();
					}
					bitmap.recycle();
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Adds uid and pid after "&" when the URL already has a query, and after "?" otherwise. With
	 * UID 12 and pid "7", "a.html" becomes "a.html?uid=12&pid=7" and "a.html?x=1" becomes
	 * "a.html?x=1&uid=12&pid=7". When UID is -1 the URL carries uid=-1.
	 */
	private void setUrl(){
		if (infoUrl.contains("?")) {
			infoUrlWithUid = infoUrl + "&uid=" + MessageConstants.UID+"&pid="+pid;
		}else {
			infoUrlWithUid = infoUrl + "?uid=" + MessageConstants.UID+"&pid="+pid;
		}
		if (linkUrl.contains("?")) {
			linkUrlWithUid = linkUrl + "&uid=" + MessageConstants.UID+"&pid="+pid;
		}else {
			linkUrlWithUid = linkUrl + "?uid=" + MessageConstants.UID+"&pid="+pid;
		}
		Log.i("infoUrl",infoUrlWithUid);
		infoView.loadUrl(infoUrlWithUid);
		infoView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the WebJs methods through the global name "myobj", for example
		// myobj.popul(), which needs JavaScript enabled on the line above.
		infoView.addJavascriptInterface(new WebJs(), "myobj");
		setTitle(infoUrlWithUid);
	}

	/**
	 * Checks the lowercased URL for three keywords in order, and the first match wins: a URL
	 * containing both "goumai" and "yuedu" gets home_first. A URL with none of them keeps
	 * share_happy, the same text onCreate set.
	 */
	private void setTitle(String url) {
		String titleString;
		if (url.toLowerCase().contains("goumai")) {
			titleString = context.getResources().getString(R.string.home_first);
		} else if (url.toLowerCase().contains("yuedu")) {
			titleString = context.getResources()
					.getString(R.string.home_sencend);
		} else if (url.toLowerCase().contains("xiazai")) {
			titleString = context.getResources().getString(R.string.home_three);
		} else {
			titleString = context.getResources()
					.getString(R.string.share_happy);
		}
		titleTextView.setText(titleString);
	}
	
	private void addListener(){
		backImgView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_imgbtn_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Rebuilds the share link with the same rule setUrl uses for linkUrlWithUid, so it also picks
	 * up a UID changed after the page loaded, for example by a login started from popul.
	 */
	private void showShare() {
		if (linkUrl.contains("?")) {
			shareUrl = linkUrl + "&uid=" + MessageConstants.UID+"&pid="+pid;
		}else {
			shareUrl = linkUrl + "?uid=" + MessageConstants.UID+"&pid="+pid;
		}
		Log.i("Share_URL",shareUrl);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		Bitmap linkLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_link);
		Bitmap codeLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_code);

		String linkLabel = getResources().getString(R.string.share_link);
		String codeLabel = getResources().getString(R.string.share_code);

		OnClickListener linkListener = new OnClickListener() {
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(shareUrl);
				Toast.makeText(context, "链接已复制到剪切板!", Toast.LENGTH_SHORT).show();
			}
		};
		OnClickListener codeListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				QRUtil qr = new QRUtil(context);
				qr.shareToQR(shareUrl, shareString);
			}
		};
		// Adds two extra buttons to the sheet. One copies shareUrl to the clipboard; the other
		// hands shareUrl and shareString to QRUtil.
		oks.setCustomerLogo(codeLogo, codeLogo, codeLabel, codeListener);
		oks.setCustomerLogo(linkLogo, linkLogo, linkLabel, linkListener);

		// title标题
		oks.setTitle(shareString);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(shareString + shareUrl);
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论
		oks.setComment(shareString);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareUrl);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// For both WeChat platform names this forces the web page share type instead of
				// the sheet's default.
				if ("Wechat".equals(platform.getName()) || "WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				}
			}
		});

		// Only a completed share is hooked here, so cancel or error never calls addShare.
		oks.setShareSuccess(new ShareSuccess() {

			@Override
			public void onShareSuccess() {
				addShare();
			}
		});
		oks.show(this);
	}
	
	/**
	 * Sends a GET with uid and pid to count the share. A failure is ignored; a success reloads the
	 * current page in the WebView.
	 */
	private void addShare(){
		String shareCountUrl = "http://api.service.example/app/tgnum.php?uid="
				+ MessageConstants.UID
				+ "&pid=" + pid;
		Log.i("Share_add", shareCountUrl);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, shareCountUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						infoView.reload();
					}
				});
	}
	/**
	 * Its methods are called from page script rather than the UI thread. popul moves to the UI
	 * thread for showShare, while the others only start activities.
	 */
	public class WebJs {
		@JavascriptInterface
		public void popul() {
			Log.i("Info_JS_popul",infoUrlWithUid);
			if (MessageConstants.UID == -1) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				// 桥接方法在WebView的线程里被调用，分享界面要在主线程里建
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showShare();
					}
				});
			}

		}

		/**
		 * buy, read and dowm all open yuanUrl with ACTION_VIEW and differ only in log tag. If no
		 * installed app handles the URL, startActivity throws ActivityNotFoundException.
		 */
		@JavascriptInterface
		public void buy() {
			Log.i("Info_JS_buy",yuanUrl);
			Intent buy_intent = new Intent();
			buy_intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(yuanUrl);
			buy_intent.setData(content_url); 
			startActivity(buy_intent);
		}

		@JavascriptInterface
		public void read() {
			Log.i("Info_JS_read",yuanUrl);
			Intent read_intent = new Intent();
			read_intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(yuanUrl);
			read_intent.setData(content_url); 
			startActivity(read_intent);
		}

		@JavascriptInterface
		public void dowm() {
			Log.i("Info_JS_down",yuanUrl);
			Intent down_intent = new Intent();
			down_intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(yuanUrl);
			down_intent.setData(content_url); 
			startActivity(down_intent);
		}

	}
}
