/*
 * Lets a user reset a forgotten password in two server calls. Pressing the get-code button checks
 * the phone number, starts a 60-second countdown and posts the number to request a verification
 * code. Pressing confirm then posts the number, the code and the new password. The first call's
 * HTTP client cookies are kept in a static store and given to the second call's client, so both
 * requests share one cookie session. The reset uses the number captured at the get-code press, so
 * the code request has to come first.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class FindPwdActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private EditText mobileView, yzmView, passwordView;
	private Button getCode, sure;
	private TimeCount count;
	private String mobile, yzm, password;
	/** cookie */
	private static CookieStore cookieStore = null;
	private Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		context = this;
		getCode = (Button) findViewById(R.id.get_code);
		// One minute in total with a one-second tick; TimeCount drives the get-code button's label
		// and whether it is enabled.
		count = new TimeCount(60000, 1000);
		back = (ImageView) findViewById(R.id.back_findpwd);
		mobileView = (EditText) findViewById(R.id.et_telnumber_findpwd);
		yzmView = (EditText) findViewById(R.id.et_verfy_findpwd);
		passwordView = (EditText) findViewById(R.id.et_pwd_findpwd);
		sure = (Button) findViewById(R.id.sure_find);
		addListen();
	}

	private void addListen() {
		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_findpwd:
			this.finish();
			break;
		case R.id.get_code:
			mobile = mobileView.getText().toString();
			if (VertifyUtil.isMobileNO(mobile)) {
				// The countdown starts before the request is sent, so the button is disabled from
				// the first tick even if the send later fails.
				count.start();
				sendCode(mobile);
			} else
				Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.sure_find:
			yzm = yzmView.getText().toString();
			password = passwordView.getText().toString();
			// mobile holds the value captured at the last get-code press, not what the field shows
			// now, so later edits to the number field are not picked up here.
			if (VertifyUtil.isMobileNO(mobile) && !TextUtils.isEmpty(yzm)
					&& !TextUtils.isEmpty(password) && StringUtils.isPwd(password)) {
				find(mobile, yzm, password);
			} else {
				// Only a bad password gets its own message and a cleared field; every other failed
				// check falls through to the general prompt.
				if(!StringUtils.isPwd(password)){
					Toast.makeText(this, "密码格式错误，请重新输入6-20位密码！", Toast.LENGTH_SHORT).show();
					passwordView.setText("");
				}else
					Toast.makeText(this, "请正确输入数据", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// /////////////////////第一个接口//////////////////////
	private void sendCode(String mobile) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		final HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.app-server.example/api/zhyzm.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(FindPwdActivity.this, "发送失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A non-JSON body gives a null bean, shown as the network failure message;
						// Result 0 means the code was sent, otherwise the server's Message is
						// shown.
						SingleBean bean = StringUtils.isJson(arg0.result) ? new Gson().fromJson(arg0.result, SingleBean.class) : null;
						Toast.makeText(FindPwdActivity.this, bean == null ? "发送失败,请检查网络" : bean.Result == 0 ? "发送成功" : bean.Message, Toast.LENGTH_SHORT).show();
						DefaultHttpClient dh = (DefaultHttpClient) util
								.getHttpClient();
						// Saving the client's cookies here lets find() reuse them, which ties the
						// reset request to the same cookie session as the code request.
						cookieStore = dh.getCookieStore();
						Log.i("验证信息json", arg0.result + "  ");

					}
				});
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so its callbacks no longer touch the button once the activity is gone.
		count.cancel();
		super.onDestroy();
	}

	/**
	 * Each tick disables get-code and shows the whole seconds left (42500 ms remaining shows 42);
	 * when the timer finishes, the button is enabled again for a resend.
	 */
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
			getCode.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}
	}

	// /////////////////////第二个接口/////////////////////////////
	private void find(String mobile, String yzm, String password) {
		// The dialog shown here is dismissed by whichever callback runs, with a delay on failure
		// and at once on success.
		DialogUtils.showProgressDialog(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("yzm", yzm);
		params.addBodyParameter("password", password);
		Log.i("数据", mobile);
		HttpUtils util = new HttpUtils();
		// Reuses the cookies saved by sendCode's success callback; the store stays null unless an
		// earlier code request in this process succeeded.
		util.configCookieStore(cookieStore);
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.app-server.example/api/zhmm.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						DialogUtils.dismissProgressDialogWithDelay();
						Toast.makeText(FindPwdActivity.this, "找回密码失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						DialogUtils.dismissDialogWithoutDelay();
						Gson g = new Gson();
						BaseBean bean = StringUtils.isJson(arg0.result) ? g
								.fromJson(arg0.result, BaseBean.class) : null;
						Log.i("找回信息json", arg0.result + "   ");
						// Only Result 0 counts as success and closes the screen; a null bean from
						// a non-JSON body gets the network message, and any other result gets the
						// server's Message.
						if (bean!=null && bean.Result==0) {
							Toast.makeText(FindPwdActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(FindPwdActivity.this, bean != null ? bean.Message : "找回密码失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

}
