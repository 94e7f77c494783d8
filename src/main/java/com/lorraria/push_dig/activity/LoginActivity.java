/*
 * Signs the user in either with a mobile number and password sent to the app's login endpoint, or
 * through QQ, WeChat or Sina Weibo authorization via ShareSDK. The password path checks the input
 * with VertifyUtil, posts it with xUtils HttpUtils and parses the reply with Gson into BaseBean1.
 * On success it stores the returned id in SharedPreferences and MessageConstants.UID, saves or
 * updates a UserBean row in the "user" database, then finishes. The third-party path registers
 * this activity as the PlatformActionListener; each callback posts a message through UIHandler,
 * and handleMessage shows a toast. qian sends a stored float to the server, clears it, then
 * finishes.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.bean.UserBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.utils.VertifyUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class LoginActivity extends Activity implements OnClickListener,
		PlatformActionListener, Handler.Callback {
	private Button login;
	private TextView forget, regist;
	private ImageView back;
	private TextView QQLogin,WechatLogin,SinaLogin;
	private String mobile, password;
	private EditText mobileView, passwordView;
	private Context context;
	/**
	 * Every ShareSDK callback posts with this what value. handleMessage tells the outcomes apart
	 * by arg1 instead: 1 is success, 2 is error, 3 is cancel.
	 */
	private static final int MSG_ACTION_CALLBACK = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		login = (Button) findViewById(R.id.bt_login);
		login.setOnClickListener(this);
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);
		regist = (TextView) findViewById(R.id.regist);
		regist.setOnClickListener(this);
		mobileView = (EditText) findViewById(R.id.et_tel_login);
		passwordView = (EditText) findViewById(R.id.et_pwd_login);
		back = (ImageView) findViewById(R.id.back_login);
		QQLogin = (TextView) findViewById(R.id.QQLogin);
		WechatLogin = (TextView) findViewById(R.id.WechatLogin);
		SinaLogin = (TextView) findViewById(R.id.SinaLogin);
		back.setOnClickListener(this);
		QQLogin.setOnClickListener(this);
		WechatLogin.setOnClickListener(this);
		SinaLogin.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login:
			finish();
			break;
		case R.id.bt_login:
			mobile = mobileView.getText().toString();
			password = passwordView.getText().toString();
			// Only a number that VertifyUtil.isMobileNO accepts, together with a non-empty
			// password, reaches the server; anything else just shows a toast.
			if (VertifyUtil.isMobileNO(mobile)
					&& !TextUtils.isEmpty(password)) {
				login(mobile, password);
			} else {
				Toast.makeText(this, "请检查数据", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.regist:
			Intent rintent = new Intent(this, RegistActivity.class);
			startActivity(rintent);
			break;
		case R.id.forget:
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.QQLogin:
			QQlogin();
			break;
		case R.id.WechatLogin:
			WeChatLogin();
			break;
		case R.id.SinaLogin:
			SinaLogin();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts mobile and password as form body fields. Only a network-level failure reaches
	 * onFailure; a rejected login arrives in onSuccess with a non-zero Result.
	 */
	private void login(final String mobileNo, final String pwd) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("mobile", mobileNo);
		rp.addBodyParameter("password", pwd);
		Log.i("数据","http://api.service.example/app/logo.php\n" + mobileNo);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST,
				"http://api.service.example/app/logo.php", rp, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(LoginActivity.this, "登陆失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> json) {
						Gson gson = new Gson();						
						// When StringUtils.isJson rejects the reply, result is null and nothing
						// happens: no toast, and the activity stays open.
						BaseBean1 result = StringUtils.isJson(json.result) ? gson.fromJson(json.result,
								BaseBean1.class) : null;
						Log.i("登陆信息json", json.result+"   ");
						if (result != null) {
							// Result 0 means the login was accepted; any other value shows the
							// server's Message.
							if (result.Result == 0) {
								SharedPreferences.Editor et = SharepreUtil.getInstant(
										LoginActivity.this).edit();
								et.putInt("id", result.data.id);
								et.commit();
								// UID is read back from the preference just written, with -1 as
								// the default, so the global and the stored id agree. An id of 0
								// is treated as a failed login, and the activity stays open for a
								// retry.
								MessageConstants.UID = SharepreUtil
										.getInstant(LoginActivity.this)
										.getInt("id", -1);
								if (MessageConstants.UID == 0) {
									Toast.makeText(LoginActivity.this,
											"登录错误，请重试！", Toast.LENGTH_SHORT)
											.show();
								} else {
									// Opens version 1 of the "user" database through xUtils
									// DbUtils.
									DbUtils.DaoConfig dc = new DbUtils.DaoConfig(
											LoginActivity.this);
									dc.setDbName("user");
									dc.setDbVersion(1);
									DbUtils db = DbUtils.create(dc);
									try {
										// Looks up the row for this uid, then inserts a new row or
										// updates the one found. Repeated logins therefore keep
										// one row per user, refreshed with the latest profile
										// fields and the entered password.
										UserBean storedUser = db
												.findFirst(Selector
														.from(UserBean.class)
														.where("uid",
																"=",
																MessageConstants.UID));
										if (storedUser == null) {
											UserBean newUser = new UserBean();
											newUser.setUid(result.data.id + "");
											newUser.setAvatar(result.data.avatar);
											newUser.setCnname(result.data.cnname);
											newUser.setMobile(result.data.mobile);
											newUser.setBianhao(result.data.bianhao);
											newUser.setPwd(pwd);
											db.save(newUser);
										}else{
											storedUser.setUid(result.data.id+"");
											storedUser.setAvatar(result.data.avatar);
											storedUser.setCnname(result.data.cnname);
											storedUser.setMobile(result.data.mobile);
											storedUser.setBianhao(result.data.bianhao);
											storedUser.setPwd(pwd);
											Log.i("更新数据库", "更新了");
											db.update(storedUser);
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									LoginActivity.this.finish();
								}

							} else {
								Toast.makeText(LoginActivity.this,
										result.Message, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * Sends the stored "qian" value with the user's id. A stored 0 skips the request and just
	 * finishes. Otherwise a progress dialog stays up until the reply. On success the value is
	 * reset to 0 so it is not sent again; on failure it is kept. Either way the activity finishes.
	 */
	private void qian() {
		float qian = SharepreUtil.getInstant(this).getFloat("qian", 0);
		if (qian == 0) {
			finish();
		} else {
			DialogUtils.showProgressDialog(this);
			HttpUtils hu = new HttpUtils();
			String url = "http://api.service.example/app/hua.php?uid="
					+ MessageConstants.UID + "&qian=" + qian;
			hu.send(HttpRequest.HttpMethod.POST, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							DialogUtils.dismissProgressDialogWithDelay();
							LoginActivity.this.finish();
						}

						@Override
						public void onSuccess(ResponseInfo<String> json) {
							DialogUtils.dismissProgressDialogWithDelay();
							Gson gson = new Gson();
							BaseBean1 result = StringUtils.isJson(json.result) ? gson.fromJson(json.result,
									BaseBean1.class) : null;
							SharepreUtil
									.getInstant(LoginActivity.this)
									.edit()
									.putFloat("qian", 0.0F)
									.commit();
							LoginActivity.this.finish();
						}
					});
		}

	}
	
	/**
	 * All three sign-in buttons register this activity as the listener, so every outcome lands in
	 * onComplete, onError or onCancel. QQ goes through showUser, while WeChat and Weibo call
	 * authorize.
	 */
	private void QQlogin(){
		ShareSDK.initSDK(context);
		//设置平台为QQ
		Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}
	
	private void WeChatLogin(){
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.authorize();
	}
	private void SinaLogin(){
		ShareSDK.initSDK(context);
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);  
		weibo.setPlatformActionListener(this);  
		weibo.SSOSetting(true);
		weibo.authorize();  
	}

	/**
	 * The action code is copied into arg2, and the platform goes in obj.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 3;
		msg.arg2 = arg1;
		msg.obj = arg0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;
		msg.arg2 = arg1;
		msg.obj = arg0;
		arg0.getName().equals(QQ.NAME);
		UIHandler.sendMessage(msg, this);
		System.out.println(arg2);
		arg0.getDb().getUserName();
		arg0.getDb().getUserIcon();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		arg2.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;
		msg.arg2 = arg1;
		// Here obj holds the Throwable, not the Platform as in the other two callbacks, so code
		// that reads obj in handleMessage must check arg1 first.
		msg.obj = arg2;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, arg0);
	}

	@Override
	public boolean handleMessage(Message arg0) {
		switch (arg0.arg1) {
		case 1:
			// 成功
			Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// 失败
			Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// 取消
			Toast.makeText(this, "取消····", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}
}
