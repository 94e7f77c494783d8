/*
 * Shows one picture with its short title, abstract and collect count, all taken from the launching
 * Intent's string extras, and offers back, detail, collect and share actions. onStart downloads
 * the picture on a worker thread and builds a mirrored, translucent half-height copy with
 * createReflectedImage. That copy reaches the main thread through the Handler, which sets it as
 * the reflection layout's background. onResume downloads the picture again and writes it as a JPEG
 * to the fixed file that showShare passes to the share sheet. Collecting and a completed share
 * each send a request to a remote endpoint, and MessageConstants.UID of -1 means no user is logged
 * in.
 */
package com.lorraria.push_dig.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareSuccess;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.SingleBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.QRUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.utils.ViewSetUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片展示Activity
 * 
 */
@SuppressLint("NewApi")
public class ShowItemActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so every instance shares one value; onCreate overwrites it with the pictureUrl extra
	 * before onStart's worker thread reads it.
	 */
	private static String urlPath = "";
	private ImageView pictureView;
	private LinearLayout reflectionLayout;
	private TextView shortTitleView, titleView;
	BitmapUtils bitmapUtils;
	private ImageView fenxiangImageView;
	private ImageView backImgView;
	private RelativeLayout lv_like;
	private TextView tv_like;
	protected Context context;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; it receives the reflection drawable in msg.obj from the onStart thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			bmp = (BitmapDrawable) msg.obj;
			reflectionLayout.setBackground(bmp);
		}
	};
	/**
	 * Holds the latest reflection drawable; only the handler assigns it.
	 */
	private BitmapDrawable bmp;

	/**
	 * 是否已收藏
	 */
	private String collectState = "";
	/**
	 * 收藏量
	 */
	private String likeCount = "";
	/**
	 * 图片id
	 */
	private String sharePid = "";
	/**
	 * LinkInfo
	 */
	private String linkUrl = "";
	/**
	 * MessageInfo
	 */
	private String infoUrl = "";
	/**
	 * pid
	 */
	private String pid = "";
	/**
	 * shareString
	 */
	private String shareString = "";
	/**
	 * shareUrl
	 */
	private String shareUrl = " ";
	/**
	 * 背景大图url
	 */
	private String picUrl = "";
	/**
	 * info带Uid的Url
	 */
	private String infoUrlWithUid = "";
	/**
	 * 链接地址
	 */
	private String linkUrlWithUid = "";
	/**
	 * 原图
	 */
	private String yuanUrl = " ";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_show);
		context = this;

		// getStringExtra returns null for an absent key; addCollect later parses likeCount as a
		// base-10 integer, so the shoucang extra must hold digits before collect is toggled.
		collectState = getIntent().getStringExtra("collect");// 获取点图片的收藏状态
		likeCount = getIntent().getStringExtra("shoucang");// 获取点图片的shoucang
		sharePid = getIntent().getStringExtra("SharePid");// 获取点图片的ID
		urlPath = getIntent().getStringExtra("pictureUrl");
		pictureView = (ImageView) findViewById(R.id.image_item_show);
		fenxiangImageView = (ImageView) findViewById(R.id.item_show_share);
		fenxiangImageView.setOnClickListener(this);
		shortTitleView = (TextView) this.findViewById(R.id.shorttitle_item_show);
		titleView = (TextView) this.findViewById(R.id.title_item_show);
		backImgView = (ImageView) findViewById(R.id.item_show_back);
		backImgView.setOnClickListener(this);
		lv_like = (RelativeLayout) findViewById(R.id.lv_like);
		lv_like.setOnClickListener(this);
		tv_like = (TextView) findViewById(R.id.tv_like);
		pictureView.setOnClickListener(this);
		bitmapUtils = new BitmapUtils(this);

		infoUrl = getIntent().getStringExtra("MessageInfo");
		linkUrl = getIntent().getStringExtra("LinkInfo");
		shareString = getIntent().getStringExtra("ShareName");
		// Same extra as sharePid; this copy feeds the share URL and the share counter request.
		pid = getIntent().getStringExtra("SharePid");
		yuanUrl = getIntent().getStringExtra("yuan");
		picUrl = getIntent().getStringExtra("pictureUrl");
		bitmapUtils.display(pictureView, picUrl);// 显示大图
		shortTitleView.setText(shareString);
		titleView.setText(getIntent().getStringExtra("abstrac"));
		ViewSetUtils.setViewHeight(this, pictureView, 600, 512);
		tv_like.setText(likeCount);
		// 设置图片的倒影
		reflectionLayout = (LinearLayout) findViewById(R.id.iView2);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Network reads cannot run on the main thread, so each start spawns a worker. If
		// decodeStream returns null, createReflectedImage throws and the catch absorbs it, leaving
		// the old background in place.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL imageUrl = new URL(urlPath);
					InputStream in = imageUrl.openStream();
					Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					reflectionLayout.postInvalidate();

					// 倒影交给主线程设为背景
					Message message = handler.obtainMessage();
					message.obj = createReflectedImage(b);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on its own thread: it downloads url, saves it as a quality-90 JPEG at the path
	 * showShare uses, then asks the media scanner to index the file. Errors are only printed.
	 */
	private void loadImg(final String url) {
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
					Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					// try-with-resources closes the stream even if compress throws.
					try (FileOutputStream out = new FileOutputStream(file)) {
						b.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
					}
					// The pixels are already written to disk, so the bitmap's memory is released
					// right away.
					b.recycle();
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		invalidate();
	}

	private void invalidate() {

	}

	/**
	 * Returns only the reflection strip, not the picture plus strip. For a 400x300 image, rows 150
	 * to 299 are flipped into a 400x150 ARGB_8888 bitmap. An odd height such as 301 also starts at
	 * row 150 and drops the last row. A height below 2 gives height/2 of zero, and createBitmap
	 * throws IllegalArgumentException.
	 */
	public static BitmapDrawable createReflectedImage(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		// A y scale of -1 flips vertically, so the source's bottom row becomes the strip's top
		// row, as in a mirror below the picture.
		matrix.preScale(1, -1);

		// 截取图片下半部分并垂直翻转
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				height / 2, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);// 构造画布
		canvas.drawBitmap(reflectionImage, 0, 0, null);

		Paint paint = new Paint();

		/**
		 * LinearGradient(float x0, float y0,
		 * 
		 * float x1, float y1,
		 * 
		 * int color0, int color1,
		 * 
		 * Shader.TileMode tile)
		 * 
		 * x0:X方向上的渐变起始坐标
		 * 
		 * y0:Y方向上的渐变起始坐标
		 * 
		 * x1:X方向上的渐变结束坐标
		 * 
		 * y1:Y方向上的渐变结束坐标
		 * 
		 * color0:渐变起始颜色
		 * 
		 * color1:渐变结束颜色
		 * 
		 * tile:shader的平铺样式
		 */
		LinearGradient shader = new LinearGradient(0, 0, 0, height / 2,
				0x70ffffff, 0x70ffffff, Shader.TileMode.MIRROR);

		// 使用线性渐变效果
		paint.setShader(shader);

		// 以DST_IN模式叠加，使倒影半透明
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Both gradient colours are 0x70ffffff, so the strip fades evenly rather than graduating.
		// DST_IN multiplies each pixel's alpha by 0x70/0xff, about 44 percent, so an opaque pixel
		// ends at alpha 0x70.
		canvas.drawRect(0, 0, width, height / 2, paint);
		return new BitmapDrawable(bitmapWithReflection);
	}

	@Override
	public void onClick(View v) {
		Intent infoIntent;
		switch (v.getId()) {
		case R.id.item_show_back:
			this.finish();
			// Must follow finish() to replace the default exit animation.
			overridePendingTransition(R.anim.a3, R.anim.my_zoomout);
			break;
		case R.id.image_item_show:
			// 详情页面
			infoIntent = new Intent(this, InfoActivity.class);
			infoIntent.putExtra("MessageInfo",
					getIntent().getStringExtra("MessageInfo"));
			infoIntent.putExtra("LinkInfo",
					getIntent().getStringExtra("LinkInfo"));
			infoIntent.putExtra("ShareName",
					getIntent().getStringExtra("ShareName"));
			infoIntent.putExtra("abstrac",
					getIntent().getStringExtra("abstrac"));
			infoIntent.putExtra("pictureUrl",
					getIntent().getStringExtra("pictureUrl"));
			infoIntent.putExtra("SharePid",
					getIntent().getStringExtra("SharePid"));
			infoIntent.putExtra("yuan", getIntent().getStringExtra("yuan"));
			startActivity(infoIntent);
			break;
		case R.id.lv_like:
			addCollect();
			break;
		case R.id.item_show_share:
			// Sharing while logged out only shows a toast, whereas collecting opens LoginActivity.
			if (MessageConstants.UID == -1) {
				Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT).show();
			} else {
				showShare();
			}
			break;

		}
	}

	/**
	 * 收藏
	 */
	private void addCollect() {

		if (MessageConstants.UID == -1) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", String.valueOf(MessageConstants.UID));
			params.addBodyParameter("id", sharePid);
			// Sends the requested new state: collect=1 when collectState is "0", otherwise 0. For
			// example, state "0" sends collect=1.
			params.addBodyParameter("collect",
					"0".equals(collectState) ? "1" : "0");
			String urlString = "http://api.service.example/app/usertuijian.php";

			Log.i("Add_Collect", urlString + "\n uid=" + MessageConstants.UID
					+ "\n id=" + sharePid + "\n collect="
					+ ("0".equals(collectState) ? "1" : "0"));

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							DialogUtils.dismissProgressDialogWithDelay();
							Log.e("HomeBannerDataException",
									exception.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							DialogUtils.dismissProgressDialogWithDelay();
							Log.i("Add_Collect_success", responseInfo.result);
							Gson gson = new Gson();

							// A body that is not JSON yields null, so the state and count stay
							// unchanged.
							SingleBean sb = StringUtils.isJson(responseInfo.result) ? gson.fromJson(responseInfo.result,
									SingleBean.class) : null;

							// Only a parsed Result other than 1 flips the state and adjusts the
							// count locally. For example, state "0" with likeCount "12" becomes
							// "1" and "13".
							if (sb != null && sb.Result != 1) {
								if ("0".equals(collectState)) {
									collectState = "1";
									// likeCount must be a base-10 integer string here, or parseInt
									// throws inside the callback.
									int count = Integer.parseInt(likeCount, 10);
									likeCount = Integer.toString(count + 1);
								} else {
									collectState = "0";
									int count = Integer.parseInt(likeCount, 10);
									likeCount = Integer.toString(count - 1);
								}
								tv_like.setText(likeCount);
							}
						}
					});
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// Uses '&' when linkUrl already carries a query. For example, "a?x=1" with UID 7 and pid 9
		// gives "a?x=1&uid=7&pid=9". linkUrl comes from the LinkInfo extra and must be present.
		if (linkUrl.contains("?")) {
			shareUrl = linkUrl + "&uid=" + MessageConstants.UID + "&pid="
					+ pid;
		} else {
			shareUrl = linkUrl + "?uid=" + MessageConstants.UID + "&pid="
					+ pid;
		}
		Log.i("Share_URL", shareUrl);
		// ShareSDK is initialised before OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// 自定义分享项的图标
		Bitmap linkLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_link);
		Bitmap codeLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_code);
		// 自定义分享项的名称
		String linkText = getResources().getString(R.string.share_link);
		String qrText = getResources().getString(R.string.share_code);
		// Copies the finished shareUrl to the system clipboard.
		View.OnClickListener linkListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
				// 将文本内容放到系统剪贴板里。
				cm.setText(shareUrl);
				Toast.makeText(context, "链接已复制到剪切板!", Toast.LENGTH_SHORT).show();
			}
		};
		// Hands the share URL and title to QRUtil.
		View.OnClickListener qrListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QRUtil qrUtil = new QRUtil(context);
				qrUtil.shareToQR(shareUrl, shareString);
			}
		};
		oks.setCustomerLogo(codeLogo, codeLogo, qrText, qrListener);
		oks.setCustomerLogo(linkLogo, linkLogo, linkText, linkListener);
		// 名称
		oks.setTitle(shareString);
		// 连接
		oks.setTitleUrl(shareUrl);
		// text
		oks.setText(shareString + shareUrl);

		// This is the file loadImg writes on resume; if that download is still running or failed,
		// the file may not exist, because loadImg deletes it first.
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl(shareUrl);

		oks.setComment(shareString);
		// site是分享此内容的网站名称
		oks.setSite(this.getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
				// Both WeChat platforms are switched to a webpage share type; other platforms keep
				// their defaults.
				if ("Wechat".equals(platform.getName())
						|| "WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}

			}

		});

		// The counter request is sent only after the share sheet reports success.
		oks.setShareSuccess(new ShareSuccess() {

			@Override
			public void onShareSuccess() {
				addShare();
			}
		});
		oks.show(this);
	}

	private void addShare() {
		// Reports a completed share with uid and pid in the query; both callbacks ignore the
		// response.
		String urlString = "http://api.service.example/app/tgnum.php?uid="
				+ MessageConstants.UID + "&pid=" + pid;
		Log.i("Share_add", urlString);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}
				});

	}

	/**
	 * 点击返回
	 */
	public void back(View v) {
		// Same exit and animation as the back case in onClick.
		super.finish();
		overridePendingTransition(R.anim.a3, R.anim.my_zoomout);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume downloads the picture again; this outer thread only calls loadImg, which
		// starts its own worker.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadImg(picUrl);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
