/*
 * Profile tab of the app. On creation it wires the click handlers and fills the profile views from
 * user JSON cached under the user-info URL. Each onStart re-reads the stored user id and either
 * clears the views or fetches, caches and shows fresh user data. Clicks go to the login screen
 * when no user is stored, otherwise to the matching screen. A receiver that is live between
 * onResume and onStop reacts to "com.select" broadcasts by starting the camera or gallery; the
 * picture is cropped to 2:1, shown as the background and uploaded through onActivityResult,
 * setPicToView, uploadImage and upImage.
 */
package com.lorraria.push_dig.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.CollectActivity;
import com.lorraria.push_dig.activity.IncomeActivity;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.activity.MyWalletActivity;
import com.lorraria.push_dig.activity.PersonFileActivity;
import com.lorraria.push_dig.activity.SettingActivity;
import com.lorraria.push_dig.activity.SplashActivity;
import com.lorraria.push_dig.application.MyApplication;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.QRUtil;
import com.lorraria.push_dig.utils.SavaCacheUtil;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.utils.ViewSetUtils;
import com.lorraria.push_dig.view.CircleImageView;
import com.lorraria.push_dig.view.SelectPicPopupWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MineFragment extends Fragment implements OnClickListener {
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;
	private TextView cnnameView, idView, login;
	/**
	 * Replaced whole by bean.data after a cache or network read with Result 0, and passed to
	 * PersonFileActivity as the "people" extra.
	 */
	private BaseBean1.Data peopleInfo;
	/**
	 * Last cropped bitmap; setPicToView must assign it before uploadImage, which compresses it
	 * into a file.
	 */
	private Bitmap tempBitmap;
	private CircleImageView avatarView;
	private RelativeLayout personRelativer;
	private RelativeLayout settingRelativer;
	private RelativeLayout rl_detail;
	private RelativeLayout wallet, slideLayout;
	private ImageView bkimageView,pre;
	private TextView sexView;
	private Context context;
	private RelativeLayout collectLayout;
	private RelativeLayout shareLayout;
	private ToggleButton toggleButton;
	/* 创建File对象,用于存储拍照后的图片 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getName());
	/**
	 * Null whenever no receiver is registered; regist and onStop use this as their flag so the
	 * receiver is registered at most once per resume–stop cycle.
	 */
	private Option optionReceiver;
	/**
	 * -1 means no stored user; onClick reads it, and onCreateView and getInfo refresh it from
	 * shared preferences.
	 */
	int id = -1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.mine_fragment, null);
		wallet = (RelativeLayout) view.findViewById(R.id.rl_wallet);
		shareLayout = (RelativeLayout) view
				.findViewById(R.id.rl_share);
		pre = (ImageView) view.findViewById(R.id.pre_mine);
		toggleButton = (ToggleButton) view.findViewById(R.id.mine_togglebutton);

		shareLayout.setOnClickListener(this);
		wallet.setOnClickListener(this);

		collectLayout = (RelativeLayout) view.findViewById(R.id.rl_collect);

		bkimageView = (ImageView) view.findViewById(R.id.iv_bj_mine);
		bkimageView.setOnClickListener(this);
		sexView = (TextView) view.findViewById(R.id.tv_sex_mine);
		avatarView = (CircleImageView) view.findViewById(R.id.iv_photo_mine);
		cnnameView = (TextView) view.findViewById(R.id.tv_nick_mine);
		idView = (TextView) view.findViewById(R.id.tv_wjid_mine);
		personRelativer = (RelativeLayout) view.findViewById(R.id.rl_person);
		personRelativer.setOnClickListener(this);
		peopleInfo = new BaseBean1().new Data();
		bkimageView = (ImageView) view.findViewById(R.id.iv_bj_mine);
		sexView = (TextView) view.findViewById(R.id.tv_sex_mine);
		avatarView.setOnClickListener(this);
		cnnameView = (TextView) view.findViewById(R.id.tv_nick_mine);
		idView = (TextView) view.findViewById(R.id.tv_wjid_mine);
		peopleInfo = new BaseBean1().new Data();
		settingRelativer = (RelativeLayout) view.findViewById(R.id.rl_setting);
		settingRelativer.setOnClickListener(this);
		slideLayout = (RelativeLayout) view.findViewById(R.id.rl_slide);
		slideLayout.setOnClickListener(this);
		// Set before the listener is attached, so restoring the saved state does not stop or
		// resume push.
		toggleButton.setChecked(MyApplication.isPushMessage);
		toggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked resumes the push service and unchecked stops it, keeping
						// MyApplication.isPushMessage in step with the toggle.
						if (isChecked) {
							MyApplication.isPushMessage = true;
							JPushInterface.resumePush(getActivity());
						} else {
							JPushInterface.stopPush(getActivity());
							MyApplication.isPushMessage = false;
						}
						// commit writes synchronously, so the read just below already sees the new
						// value; its default of true applies only when the key is absent.
						SharepreUtil
								.getInstant(getActivity())
								.edit()
								.putBoolean("isPushMessage",
										MyApplication.isPushMessage).commit();
						MyApplication.isPushMessage = SharepreUtil
								.getInstant(getActivity()).getBoolean(
										"isPushMessage", true);
					}
					
				});
		rl_detail = (RelativeLayout) view.findViewById(R.id.rl_detail);
		rl_detail.setOnClickListener(this);
		ViewSetUtils.setViewHeight(getActivity(), bkimageView, 2, 1);
		collectLayout.setOnClickListener(this);
		login = (TextView) view.findViewById(R.id.login_mine);
		login.setOnClickListener(this);
		

		// The default of -1 marks a logged-out user, the same marker onClick and getInfo test.
		id = SharepreUtil.getInstant(getActivity()).getInt("id", -1);
		if (id != -1) {

			// 读取缓存的用户信息
			String json = SavaCacheUtil
					.getCache(
							getActivity(),
							"http://api.app.example/api/user.php?uid=" + id);
			if (!"".equals(json)) {
				Gson g = new Gson();
				BaseBean1 bean = g.fromJson(json, BaseBean1.class);
				// Only a Result of 0 fills the views; any other value leaves the layout's defaults
				// in place.
				if (bean.Result == 0) {
					 new BitmapUtils(getActivity());
					 peopleInfo=bean.data;
						idView.setText("推挖ID：" + peopleInfo.id);
						cnnameView.setText(peopleInfo.cnname);
						// The shared image loader is given a configuration with debug logging
						// before any image is displayed.
						ImageLoaderConfiguration configuration=new ImageLoaderConfiguration.Builder(getActivity()).writeDebugLogs().build();
						ImageLoader.getInstance().init(configuration);
						// Images are cached in memory and on disk and decoded as RGB_565, which
						// uses two bytes per pixel.
						DisplayImageOptions options=new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
						// Only URLs ending in ".png" are loaded; an avatar ending in ".jpg", for
						// example, shows the default drawable instead.
						if (peopleInfo.avatar.endsWith(".png")) {
							ImageLoader.getInstance().displayImage(peopleInfo.avatar, avatarView, options);
						} else {
							avatarView.setImageDrawable(getResources().getDrawable(R.drawable.moren));
						}
						if (peopleInfo.bkimage.endsWith(".png")) {
							ImageLoader.getInstance().displayImage(peopleInfo.bkimage, bkimageView, options);
						} else {
							bkimageView.setImageDrawable(getResources().getDrawable(R.drawable.bj));
						}
						// A sex of 0 shows 男; every other value, such as 1 or 2, shows 女.
						if (peopleInfo.sex == 0) {
							sexView.setText("男");
						} else {
							sexView.setText("女");
						}
					}
			}

		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Routes each registered view to its screen by view id; ids with no case do nothing.
		switch (v.getId()) {
		case R.id.iv_bj_mine:
			Intent it = new Intent(getActivity(),
					SelectPicPopupWindow.class);
			startActivity(it);
			break;
		case R.id.login_mine:
		// The login text, avatar and person row share one branch: login when id is -1, otherwise
		// the profile screen.
		case R.id.iv_photo_mine:
		case R.id.rl_person:
			if (id == -1) {
				Intent it1 = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(it1);
			} else {
				/* 跳入个人档案界面 */
				Intent intent = new Intent(getActivity(),
						PersonFileActivity.class);
				// This putExtra overload compiles only if BaseBean1.Data is Serializable or
				// Parcelable.
				intent.putExtra("people", peopleInfo);
				startActivity(intent);
			}
			break;
		case R.id.rl_wallet:
			if (id == -1) {
				Intent it1 = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(it1);
			} else {
				Intent intent = new Intent(getActivity(),
						MyWalletActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_detail:
			if (id == -1) {
				Intent it1 = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(it1);
			} else {
				Intent i=new Intent(getActivity(),IncomeActivity.class);
				startActivity(i);
			}
			break;

		case R.id.rl_collect:// 跳转到收藏界面
			// Login state here comes from MessageConstants.UID, not from the id field used by the
			// other rows.
			if (MessageConstants.UID == -1) {
				Intent it1 = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(it1);
			} else {
				Intent collectIntent = new Intent(getActivity(),
						CollectActivity.class);
				startActivity(collectIntent);
			}

			break;
		case R.id.rl_share:// 跳转到分享界面
			showShare();
			break;
		case R.id.rl_setting:// 跳转到设置界面
			Intent it1 = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(it1);
			break;
		case R.id.rl_slide:// 跳转到开屏页
			slide();
			break;
		default:
			break;

		}
	}

	/**
	 * Builds a one-key share panel with a single custom entry that uses the about image and app
	 * name and shows a toast when tapped.
	 */
	private void addLogo() {
		OnekeyShare oks = new OnekeyShare();
		Bitmap logo = BitmapFactory.decodeResource(getResources(),
				R.drawable.about);
		String label = getResources().getString(R.string.app_name);
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getActivity(), "hello", Toast.LENGTH_SHORT).show();
			}
		};
		oks.setCustomerLogo(logo, logo, label, listener);
		oks.show(getActivity());
	}

	private void showShare() {
		// The share SDK is initialised before the panel is built and shown.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// Turns off single sign-on while a platform is being authorised.
		oks.disableSSOWhenAuthorize();
		Bitmap linkLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_link);
		Bitmap codeLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_code);
		String linkLabel = getResources().getString(R.string.share_link);
		String codeLabel = getResources().getString(R.string.share_code);
		OnClickListener linkListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the download link on the clipboard and confirms with a toast.
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
				cmb.setText("http://www.app.example/Web/Index/downapp.html");
				Toast.makeText(getActivity(), "复制链接", Toast.LENGTH_SHORT).show();
		}};
		// 添加二维码分享
		OnClickListener codeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the download link and the share title to QRUtil.
				QRUtil q = new QRUtil(getActivity());
				q.shareToQR("http://www.app.example/Web/Index/downapp.html", "推挖应用下载");
			}
		};
		// Two custom entries are added to the panel, the QR code entry first and the copy-link
		// entry second.
		oks.setCustomerLogo(codeLogo, codeLogo, codeLabel, codeListener);
		oks.setCustomerLogo(linkLogo, linkLogo, linkLabel, linkListener);

		// title标题
		oks.setTitle("INShare");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app.example/Web/Index/downapp.html");
		// text是分享文本
		oks.setText("轻松玩，快乐赚。越玩越赚钱!");
		// url是分享的链接
		oks.setUrl("http://www.app.example/Web/Index/downapp.html");
		// comment是我对这条分享的评论
		oks.setComment("轻松玩，快乐赚。越玩越赚钱!");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app.example/Web/Index/downapp.html");

		// 微信好友和朋友圈以网页形式分享
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					@Override
					public void onShare(Platform platform,
							Platform.ShareParams paramsToShare) {
						// Only the two WeChat platforms are switched to a web-page share type; all
						// others keep the parameters set above.
						if ("Wechat".equals(platform.getName())|| "WechatMoments".equals(platform.getName())) {
							paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
						}
					}
				});
		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * Refreshes the header from stored login state. With no id it resets to the logged-out look at
	 * once; otherwise it shows a progress dialog and requests the user info, and the dialog is
	 * dismissed in both callbacks.
	 */
	public void getInfo() {
		id = SharepreUtil.getInstant(getActivity()).getInt("id", -1);
		if (id == -1) {
			// Logged-out state: the login text is shown, all texts are emptied and both images
			// return to their defaults.
			login.setVisibility(View.VISIBLE);
			idView.setText("");
			sexView.setText("");
			cnnameView.setText("");
			avatarView.setImageResource(R.drawable.moren);
			bkimageView.setImageResource(R.drawable.bj);
		} else {
			DialogUtils.showProgressDialog(getActivity());
			// INVISIBLE hides the login text but keeps its space in the layout.
			login.setVisibility(View.INVISIBLE);
			HttpUtils util = new HttpUtils();
			util.configDefaultHttpCacheExpiry(10);
			util.send(HttpRequest.HttpMethod.GET,
					"http://api.app.example/api/user.php?uid=" + id,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							DialogUtils.dismissProgressDialogWithDelay();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The dialog is dismissed before the detach check, so it never stays
							// open after the fragment has left.
							DialogUtils.dismissProgressDialogWithDelay();
							Log.i("用户信息json", arg0.result);
							// The response can arrive after the fragment has been detached;
							// returning here keeps a null activity out of the calls below.
							if (getActivity() == null) {
								return;
							}
							Gson g = new Gson();
							// A body that is not JSON gives a null bean instead of a parse
							// exception, and a null bean leaves the views as they are.
							BaseBean1 bean = StringUtils.isJson(arg0.result) ? g.fromJson(arg0.result,
									BaseBean1.class) : null;
							if (bean != null && bean.Result == 0) {
								// Stored under the same URL key that onCreateView reads, so the
								// next creation shows this data before any network call.
								SavaCacheUtil
										.saveCache(
												getActivity(),
												"http://api.app.example/api/user.php?uid="
														+ id, arg0.result);
								 new BitmapUtils(getActivity());
								 peopleInfo=bean.data;
									idView.setText("推挖ID：" + peopleInfo.id);
									cnnameView.setText(peopleInfo.cnname);
									ImageLoaderConfiguration configuration=new ImageLoaderConfiguration.Builder(getActivity()).writeDebugLogs().build();
									ImageLoader.getInstance().init(configuration);
									DisplayImageOptions options=new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
									if (peopleInfo.avatar.endsWith(".png")) {
										ImageLoader.getInstance().displayImage(peopleInfo.avatar, avatarView, options);
									} else {
										avatarView.setImageDrawable(getResources().getDrawable(R.drawable.moren));
									}
									if (peopleInfo.bkimage.endsWith(".png")) {
										ImageLoader.getInstance().displayImage(peopleInfo.bkimage, bkimageView, options);
									} else {
										bkimageView.setImageDrawable(getResources().getDrawable(R.drawable.bj));
									}
									if (peopleInfo.sex == 0) {
										sexView.setText("男");
									} else {
										sexView.setText("女");
									}
							}

						}
					});
		}

	}

	/*
	 * 
	 * 每次该页面的onStart()时获取数据
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning from login or profile screens refreshes the header.
		getInfo();
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	private String getName() {
		// Gives names like IMG_ followed by the date as yyyyMMdd, an underscore, the time as
		// HHmmss and ".jpg"; two calls within the same second return the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop activity to crop the given image; the result comes back to
		// onActivityResult as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置为2:1
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		// The output height is half the width using integer division: size 150 gives 150×75, and
		// 151 also gives 151×75.
		intent.putExtra("outputY", size / 2);
		// return-data makes the cropper put the bitmap in the result extras under "data", which
		// setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 显示并上传裁剪之后的图片
	 * 
	 * @param picdata 裁剪返回的数据
	 */
	@SuppressLint("NewApi")
	private Bitmap setPicToView(Intent picdata) throws Exception {
		// With no extras the method returns null and changes nothing; with extras it shows the
		// "data" bitmap and uploads it only when it is not null.
		Bundle extras = picdata.getExtras();
		Bitmap photo = null;
		if (extras != null) {
			tempBitmap = extras.getParcelable("data");
			// Runs before the null check, so a result without a bitmap clears the background view.
			bkimageView.setImageBitmap(tempBitmap);
			if (tempBitmap != null) {
				uploadImage();
			}
			photo = tempBitmap;
		}
		return photo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each request code continues the picture flow: a camera shot or gallery pick is sent on
		// to cropping, and a crop result is shown and uploaded.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote its picture to tempFile through EXTRA_OUTPUT, so cropping
				// starts from that file; a cancelled shot stops here.
				startPhotoZoom(Uri.fromFile(tempFile), 150);
			}

			break;

		case PHOTO_REQUEST_GALLERY:
			if (data != null)

				startPhotoZoom(data.getData(), 150);
			break;

		case PHOTO_REQUEST_CUT:
			if (data != null)
				try {
					// Any exception from showing or uploading is only printed, so a failed crop
					// leaves the screen as it was.
					setPicToView(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadImage() {
		// Each upload writes a new timestamped file in external storage rather than reusing
		// tempFile.
		File file = new File(Environment.getExternalStorageDirectory(),
				getName());
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file))) {

			// Quality 100 is the highest JPEG quality; try-with-resources closes the stream even
			// after a failure.
			tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A write failure skips the upload, so a partial file is never sent.
			return;
		}
		upImage(file);
	}

	/**
	 * Offers camera (positive button) or gallery (negative button) and starts the same intents and
	 * request codes as the Option receiver.
	 */
	private void showDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("头像设置")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						/* 调用MediaStore.ACTION_IMAGE_CAPTURE,打开系统拍照程序 */
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intent,
								PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						/* 调用相册程序，需要返回值，所以调用了startActivityForResult()方法 */
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent,
								PHOTO_REQUEST_GALLERY);
					}
				}).show();
	}

	public void upImage(File file) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The uid is read from preferences at send time and sent as text, which is "-1" when no
		// user is stored.
		params.addBodyParameter("uid", SharepreUtil.getInstant(getActivity())
				.getInt("id", -1) + "");
		params.addBodyParameter("bkimage", file);
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.app.example/api/upimg.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The error toast appears only while the fragment is attached.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A successful upload is only logged; the view already shows the new
						// bitmap.
						Log.i("上传背景图片json", arg0.result);
					}
				});
	}

	/**
	 * Listens for the "com.select" action and reads the "option" extra: "take" opens the camera
	 * writing to tempFile, "pick" opens the gallery, and null or any other value does nothing.
	 */
	public class Option extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String option = intent.getStringExtra("option");
			if (option != null) {
				if ("take".equals(option)) {
					/* 调用MediaStore.ACTION_IMAGE_CAPTURE,打开系统拍照程序 */
					Intent it = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					it.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
				}

				if ("pick".equals(option)) {
					/* 调用相册程序，需要返回值，所以调用了startActivityForResult()方法 */
					Intent it = new Intent(Intent.ACTION_PICK, null);
					it.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(it, PHOTO_REQUEST_GALLERY);
				}

			}

		}

	}

	/**
	 * Registers the receiver with the host activity for the "com.select" action; the null check
	 * prevents a second registration.
	 */
	public void regist() {
		if (optionReceiver == null) {
			optionReceiver = new Option();
			IntentFilter filter = new IntentFilter("com.select");
			getActivity().registerReceiver(optionReceiver, filter);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (optionReceiver != null) {
			// Unregistering in onStop and clearing the field lets the next onResume register
			// again, so broadcasts are handled only while the fragment is between resume and stop.
			getActivity().unregisterReceiver(optionReceiver);
			optionReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		regist();
	}

	// 划屏，每天只能划一次
	private void slide() {
		// Today's date comes from StringUtils.strToDate and is compared with the stored "seeDate";
		// a match shows a toast, otherwise SplashActivity opens. This method only reads "seeDate".
		String slideDate = StringUtils.strToDate(System.currentTimeMillis() + "");
		String oldDate = SharepreUtil.getInstant(getActivity()).getString("seeDate", "");
		Log.i("date",slideDate+"\n "+oldDate);
		if ((oldDate != "") && (oldDate.equals(slideDate))) {
			Toast.makeText(getActivity(), "您今天已经划过一次了！", Toast.LENGTH_SHORT).show();
		} else {
			Intent its = new Intent(getActivity(),
					SplashActivity.class);
			startActivity(its);
		}

	}


}
