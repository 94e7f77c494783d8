/*
 * Drives phone-number registration in two steps: the get-code button validates the number, starts
 * a one-minute countdown that locks the button and posts the number for a verification code, then
 * the confirm button posts number, code and password. The cookie store from the code response is
 * kept in a static field and installed on the registration client, so both requests share one
 * cookie session and sendCode has to succeed before regist. A successful registration opens
 * LoginActivity and closes this screen.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.bean.SingleBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.utils.VertifyUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class RegistActivity extends Activity implements View.OnClickListener {
	private Button bt;
	private Button getCode;
	private ImageView back;
	private EditText mobileView;
	private EditText yzmView;
	private Button success;
	private EditText passwordView;
	/**
	 * Set only when the get-code button is pressed; the confirm step reuses this value instead of
	 * re-reading the phone field, so an edit made after requesting the code is not sent.
	 */
	private String mobile;
	private String password;
	private String yzm;
	private TimeCount count;
	private Context context;
	/**
	 * Static so the cookies captured by sendCode are still there for regist; it stays null until a
	 * code request has succeeded.
	 */
	private static CookieStore cookieStore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 60000 ms in total with a tick every 1000 ms, so the button label counts down in whole
		// seconds for one minute.
		count = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		setContentView(R.layout.activity_regist);
		context = this;
		bt = (Button) findViewById(R.id.bt_sure_regist);
		getCode = (Button) findViewById(R.id.get_code_regist);
		back = (ImageView) findViewById(R.id.back_regist);
		// bt and success look up the same view id, so both fields hold the same confirm button.
		success = (Button) findViewById(R.id.bt_sure_regist);
		mobileView = (EditText) findViewById(R.id.et_telnumber_regist);
		yzmView = (EditText) findViewById(R.id.et_verfy_regist);
		passwordView = (EditText) findViewById(R.id.et_pwd_regist);
		addListen();
	}

	private void addListen() {
		bt.setOnClickListener(this);
		getCode.setOnClickListener(this);
		back.setOnClickListener(this);
		success.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_regist:
			finish();
			break;

		case R.id.get_code_regist:
			mobile = mobileView.getText().toString();

			if (VertifyUtil.isMobileNO(mobile)) {
				// The timer starts before the request is sent, so the button stays locked for the
				// full minute even when sending fails.
				count.start();
				sendCode(mobile);

			} else {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_sure_regist:
			yzm = yzmView.getText().toString();
			password = passwordView.getText().toString();
			if (VertifyUtil.isMobileNO(mobile) && !TextUtils.isEmpty(yzm)
					&& !TextUtils.isEmpty(password) && StringUtils.isPwd(password)) {
				regist(mobile, yzm, password);
			} else if(!StringUtils.isPwd(password)) {
				Toast.makeText(this, "密码格式错误，请重新输入6-20位密码！", Toast.LENGTH_SHORT).show();
				passwordView.setText("");
			}else {
				Toast.makeText(this, "请正确输入数据", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendCode(String phone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		final HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api/yzm.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(RegistActivity.this, "发送失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("验证信息json", response.result);
						// The client is cast to DefaultHttpClient to read the cookies the server
						// set in its reply; this happens before the JSON check, so cookies are
						// kept even when the body is not JSON.
						DefaultHttpClient dh = (DefaultHttpClient) util
								.getHttpClient();
						cookieStore = dh.getCookieStore();
						if (!StringUtils.isJson(response.result)) {
							Toast.makeText(RegistActivity.this, "发送失败,请检查网络", Toast.LENGTH_SHORT).show();
							return;
						}
						Gson g = new Gson();
						SingleBean bean = g.fromJson(response.result,
								SingleBean.class);
						// Result 0 means the code was sent; any other value shows the server's
						// Message text.
						if (bean.Result == 0) {
							Toast.makeText(RegistActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(RegistActivity.this, bean.Message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	private void regist(String phone, String code, String pwd) {
		DialogUtils.showProgressDialog(context, "正在注册，请稍候。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("yzm", code);
		params.addBodyParameter("password", pwd);
		final HttpUtils util = new HttpUtils();
		// Installs the cookies saved by sendCode so the registration request carries them; before
		// any successful code request this is still null.
		util.configCookieStore(cookieStore);
		Log.i("数据", phone + "   " + code);
		util.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api/reg.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						Log.i("注册信息json", "失败了！！！" + message);
						DialogUtils.dismissProgressDialogWithDelay();
						Toast.makeText(RegistActivity.this, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("注册信息json", "成功了" + response.result);
						// The dialog is closed before parsing, so it does not stay up when the
						// body is not JSON.
						DialogUtils.dismissDialogWithoutDelay();
						if (!StringUtils.isJson(response.result)) {
							Toast.makeText(RegistActivity.this, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
							return;
						}
						Gson g = new Gson();
						BaseBean bean = g.fromJson(response.result,
								BaseBean.class);
						if (bean != null) {
							// Result 0 opens LoginActivity and finishes this screen so back does
							// not return to the form; a null bean shows nothing at all.
							if (bean.Result == 0) {
								Intent intent = new Intent(RegistActivity.this,
										LoginActivity.class);
								startActivity(intent);
								RegistActivity.this.finish();
							} else {
								Toast.makeText(context, bean.Message,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a running countdown from updating the button after the activity is
		// gone.
		count.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCode.setEnabled(true);
			getCode.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getCode.setEnabled(false);
			// Integer division turns milliseconds into whole seconds, e.g. 42750 ms shows 42.
			getCode.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}

	}
}
