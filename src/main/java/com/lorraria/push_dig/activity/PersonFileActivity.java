/*
 * Shows the current user's profile and lets them change their nickname, sex, account and avatar.
 * It first fills the views from the "people" extra. Each onStart then refreshes them from
 * user.php, which also inserts or updates a row in the local "user" database. The avatar flow runs
 * through request codes: take or pick, then crop to 150x150, then show the cropped bitmap, write
 * it as a JPEG on external storage and post it to upavatar.php. The Option receiver starts the
 * take or pick step when a "com.select" broadcast arrives. It is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.lorraria.push_dig.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.bean.UserBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.view.CircleImageView;
import com.lorraria.push_dig.view.SelectPicPopupWindow;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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

public class PersonFileActivity extends Activity implements View.OnClickListener {

	private Context context;
	private CircleImageView photoView;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private TextView nick;
	private TextView idView;
	private TextView sex;
	private ImageView back;
	/**
	 * Filled first from the intent extra and later from the server reply. The whole object goes to
	 * SwitchActivity, and only its sex field goes to SexActivity.
	 */
	private BaseBean1.Data peopleInfo;
	private RelativeLayout nickLayout;
	private RelativeLayout sexLayout;
	private ImageView switchImageView;
	private TextView userNum;
	// 定义照片路径
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getName());
	/**
	 * The cropped bitmap from the crop result. uploadImage compresses this bitmap, so it must be
	 * set before that call.
	 */
	private Bitmap tempBitmap;
	private Intent intent;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that regist registered.
	 */
	private Option optionReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		context = this;
		back = (ImageView) findViewById(R.id.back_person);
		back.setOnClickListener(this);
		// This empty object is replaced two steps later by the extra. If the "people" extra is
		// missing, peopleInfo becomes null and the next lines throw.
		peopleInfo = new BaseBean1().new Data();
		photoView = (CircleImageView) findViewById(R.id.iv_photo_people);
		nick = (TextView) findViewById(R.id.tv_nick_person);
		idView = (TextView) findViewById(R.id.tv_id_peoson);
		sex = (TextView) findViewById(R.id.tv_sex_people);
		img1 = (ImageView) findViewById(R.id.imageView1);
		img2 = (ImageView) findViewById(R.id.imageView2);
		img3 = (ImageView) findViewById(R.id.imageView3);
		switchImageView = (ImageView) findViewById(R.id.person_switch);
		nickLayout = (RelativeLayout) findViewById(R.id.rl_nick);
		sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
		userNum = (TextView) findViewById(R.id.tv_user_num);
		
		intent = getIntent();
		peopleInfo = (BaseBean1.Data) intent.getSerializableExtra("people");
		// 把各个值赋给控件
		idView.setText(peopleInfo.id + "");
		nick.setText(peopleInfo.cnname);
		// 头像为png时加载网络图片，否则显示默认头像
		if (peopleInfo.avatar.endsWith(".png")) {
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).writeDebugLogs().build();
			ImageLoader.getInstance().init(configuration);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(peopleInfo.avatar,
					photoView, options);
		} else {
			photoView.setImageDrawable(getResources().getDrawable(
					R.drawable.moren));
		}

		// A sex of 0 shows 男; every other value shows 女.
		if (peopleInfo.sex == 0) {
			sex.setText("男");
		} else {
			sex.setText("女");
		}
		addListen();
		regist();
	}

	public void addListen() {
		photoView.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		switchImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back listener is set in onCreate. imageView2 and imageView3 have listeners but reach
		// the default branch, which does nothing.
		switch (v.getId()) {
		case R.id.back_person:
			finish();
			break;
		case R.id.person_switch:
			Intent switchIntent = new Intent(PersonFileActivity.this,SwitchActivity.class);
			switchIntent.putExtra("people", peopleInfo);
			startActivity(switchIntent);
			// This screen closes after SwitchActivity starts, so going back does not return here.
			finish();
			break;
		case R.id.imageView1:
			// imageView1 and the avatar view open the same SelectPicPopupWindow screen.
			Intent it = new Intent(this,SelectPicPopupWindow.class);
			startActivity(it);
			break;
		case R.id.iv_photo_people:
			Intent it1 = new Intent(this,SelectPicPopupWindow.class);
			startActivity(it1);
			break;
		case R.id.rl_nick:
			Intent nickIntent = new Intent(this, NickActivity.class);
			startActivity(nickIntent);
			break;
		case R.id.rl_sex:
			Intent iSex = new Intent(this, SexActivity.class);
			iSex.putExtra("sex", peopleInfo.sex);
			startActivity(iSex);
			break;
		default:
			break;
		}
	}

	public void getInfo() {
		int uid = SharepreUtil.getInstant(this).getInt(
				"id", -1);
		// With no stored id there is nothing to request, so the screen closes.
		if (uid == -1) {
			finish();
		} else {
			DialogUtils.showProgressDialog(context);
			HttpUtils util = new HttpUtils();
			// Sets the xUtils GET cache expiry to 100 ms, so the call made on every onStart
			// fetches fresh data instead of an older cached reply.
			util.configDefaultHttpCacheExpiry(100);
			util.send(HttpRequest.HttpMethod.GET, "http://api.backend.example/api/" + "user.php?uid=" + uid,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							DialogUtils.dismissProgressDialogWithDelay();
							Toast.makeText(PersonFileActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							DialogUtils.dismissProgressDialogWithDelay();
							Log.i("用户信息json", responseInfo.result);
							Gson g = new Gson();
							BaseBean1 bean = StringUtils.isJson(responseInfo.result) ? g.fromJson(responseInfo.result,BaseBean1.class) : null;
							// Only Result 0 updates the views and the database. A failed parse or
							// a nonzero Result leaves the screen as it was and shows nothing.
							if (bean != null && bean.Result == 0) {
								new BitmapUtils(PersonFileActivity.this);
								peopleInfo = bean.data;
								// 把各个值赋给控件
								idView.setText(peopleInfo.id + "");
								nick.setText(peopleInfo.cnname);
								// The user number is set only here, because the "people" extra is
								// never used for it.
								userNum.setText(peopleInfo.bianhao);
								// 更新数据库
								DbUtils.DaoConfig config = new DbUtils.DaoConfig(PersonFileActivity.this);
								config.setDbName("user");
								config.setDbVersion(1);
								DbUtils db = DbUtils.create(config);
								UserBean user;
								try {
									// The row is looked up by MessageConstants.UID, not by the
									// returned id. When no row matches, a new one is saved;
									// otherwise the found row is overwritten and updated. A
									// DbException is only printed, and the views below still
									// update.
									user = db.findFirst(Selector.from(UserBean.class).where("uid", "=", MessageConstants.UID));
									if (user == null){
										user = new UserBean();
										user.setUid(bean.data.id+"");
										user.setAvatar(bean.data.avatar);
										user.setCnname(bean.data.cnname);
										user.setMobile(bean.data.mobile);
										user.setBianhao(bean.data.bianhao);
										db.save(user);
									}
									else {
										user.setUid(bean.data.id+"");
										user.setAvatar(bean.data.avatar);
										user.setCnname(bean.data.cnname);
										user.setMobile(bean.data.mobile);
										user.setBianhao(bean.data.bianhao);
										Log.i("更新数据库","更新了"); 
										db.update(user);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// 头像
								ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
										PersonFileActivity.this).writeDebugLogs().build();
								ImageLoader.getInstance().init(configuration);
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true).cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565).build();
								// Here the avatar is loaded whatever its extension, unlike the
								// ".png" check in onCreate.
								ImageLoader.getInstance().displayImage(peopleInfo.avatar,photoView, options); 
								//性别
								if (peopleInfo.sex == 0) {
									sex.setText("男");
								} else {
									sex.setText("女");
								}
								
							}
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the user returns from NickActivity or SexActivity, so their
		// changes appear here through this request.
		getInfo();
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getName() {
		// Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg from the current time; the quotes make
		// IMG literal text. The field initializer calls it once, so tempFile keeps one name for
		// the life of this activity.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 裁剪的请求码
	private static final int PHOTO_REQUEST_CUT = 3;
	// 标记
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * onActivityResult uses these request codes to tell the camera, gallery and crop results
	 * apart.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;

	// 调用系统的裁剪功能
	private void startPhotoZoom(Uri uri, int size) {
		// Because return-data is true, the crop screen returns the cropped image as a Bitmap in
		// the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("scale", true);
		// With a size of 150 the output is 150x150, matching the 1:1 aspect ratio set above.
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressLint("NewApi")
	private Bitmap setPicToView(Intent picdata) throws Exception {
		// The view receives the bitmap even when it is null, but the upload runs only for a
		// non-null bitmap. The method returns null when the result has no extras.
		Bitmap bitmap = null;
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			tempBitmap = extras.getParcelable("data");
			photoView.setImageBitmap(tempBitmap);
			if (tempBitmap != null) {
				uploadImage();
			}
			bitmap = tempBitmap;
		}
		return bitmap;
	}

	// 重写onActivityResult()方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera wrote the photo to tempFile through EXTRA_OUTPUT, so the crop reads that
			// file. A cancelled capture is ignored.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile), 150);
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			// The gallery branch checks only for returned data, not resultCode, and crops the
			// chosen content Uri.
			if (data != null) {
				// 如果是通过相册选取的，则通过裁剪方法设置图片
				startPhotoZoom(data.getData(), 150);
			}
			break;
		case PHOTO_REQUEST_CUT:
			// The crop branch likewise needs only non-null data. Any exception from setPicToView
			// is printed, not shown to the user.
			if (data != null) {
				// 设置图片
				try {
					setPicToView(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 上传头像
	private void uploadImage() {
		// Each upload gets a new time-based file name, separate from tempFile.
		File file = new File(Environment.getExternalStorageDirectory(), getName());
		try (BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file))) {
			// The JPEG is written at quality 100, and try-with-resources closes the stream. On an
			// IOException the upload is skipped.
			tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		upImage(file);
	}

	private void showDialog() {
		// The positive button starts the camera and the negative button the gallery, with the same
		// intents the Option receiver uses.
		new AlertDialog.Builder(this)
				.setTitle("头像设置")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 调用系统的拍照功能
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}
				}).show();
	}

	public void upImage(File file) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the stored id as text, or "-1" when no id is stored.
		params.addBodyParameter(
				"uid",
				SharepreUtil.getInstant(this).getInt("id",
						-1)
						+ "");
		// Adding a File makes xUtils send the request body as multipart, with the image under
		// "avatar".
		params.addBodyParameter("avatar", file);
		http.send(HttpRequest.HttpMethod.POST, "http://api.backend.example/api/" + "upavatar.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PersonFileActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is only logged. The avatar already shown is kept whatever the
						// server answers.
						Log.i("上传图片json", responseInfo.result);
					}
				});

	}

	/**
	 * An inner class, so it can call startActivityForResult and read tempFile. An "option" extra
	 * of "take" opens the camera, "pick" opens the gallery, and any other value, or no extra, is
	 * ignored.
	 */
	public class Option extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String option = intent.getStringExtra("option");
			if (option != null) {
				if ("take".equals(option)) {
					// 调用系统的拍照功能
					Intent it = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					it.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
				}
				if ("pick".equals(option)) {
					Intent it = new Intent(Intent.ACTION_PICK, null);
					it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
					startActivityForResult(it, PHOTO_REQUEST_GALLERY);
				}
			}
		}
	}

	// 注册
	public void regist() {
		optionReceiver = new Option();
		// Only broadcasts with the action "com.select" reach the receiver.
		IntentFilter filter = new IntentFilter(
				"com.select");
		registerReceiver(optionReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver that regist added in onCreate, so the two calls must stay paired.
		super.onDestroy();
		// 注销广播
		unregisterReceiver(optionReceiver);
	}
}
