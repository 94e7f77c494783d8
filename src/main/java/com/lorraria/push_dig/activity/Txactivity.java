/*
 * Collects a withdrawal request (name, phone, payment account, amount) and submits it by HTTP
 * POST. Clicking the submit button reads the stored user id and the four fields, checks them, and
 * only then calls txNet. The response decides whether the screen closes or stays open with the
 * server's message. The text fields are read into instance fields at click time, and txNet later
 * sends those same fields.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.VertifyUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

public class Txactivity extends Activity implements View.OnClickListener{

	private Context context;
	private EditText nameView;
	private EditText phoneView;
	private EditText payView;
	private EditText moneyView;
	private ImageView back;
	private Button bt;
	private String name;
	private String phone;
	private String pay;
	private String money;
	/**
	 * User id from SharepreUtil, read on every submit; it is -1 when no "id" entry is stored, and
	 * it is then sent as "-1".
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, which installs the content views, so the window is
		// built without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tx);
		context = this;
		initView();
		addListen();
	}
	/**
	 * Binds the form widgets; onClick and txNet expect these fields to be set before any click.
	 */
	private void initView() {
		nameView = (EditText) findViewById(R.id.et_name_tx);
		phoneView = (EditText) findViewById(R.id.et_phone_tx);
		payView = (EditText) findViewById(R.id.et_zhifubao_tx);
		moneyView = (EditText) findViewById(R.id.et_money_tx);
		back = (ImageView) findViewById(R.id.back_tx);
		bt = (Button) findViewById(R.id.bt_success_tx);
		Calendar c = Calendar.getInstance();
		int week = c.get(Calendar.DAY_OF_WEEK);
	}
	private void addListen() {
		bt.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tx:
			finish();
			break;
		case R.id.bt_success_tx:
			// 获取用户id
			id = SharepreUtil.getInstant(this).getInt("id", -1);
			//获取数据
			name = nameView.getText().toString();
			phone = phoneView.getText().toString();
			pay = payView.getText().toString();
			money = moneyView.getText().toString();
			
			// TextUtils.isEmpty only rejects null or zero length, so a field holding just " "
			// passes this check.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(pay) || TextUtils.isEmpty(money)) {
				Toast.makeText(this, "请填完数据", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// A well-formed phone number is required before any request is made.
				boolean mobileNO = VertifyUtil.isMobileNO(phone);
				if (!mobileNO) {
					Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}else{
					//请求网络
					txNet();
					break;
				}
			}
		}
	}
	/**
	 * Shows a progress dialog and posts the id as uid, pay as tao and money as qian. Both
	 * callbacks close the dialog first.
	 */
	public void txNet(){
		DialogUtils.showProgressDialog(context);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id+"");
		params.addBodyParameter("tao", pay);
		params.addBodyParameter("qian", money);
		util.configDefaultHttpCacheExpiry(100);
		util.send(HttpRequest.HttpMethod.POST, "http://www.api.example/tuiwa/cti.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.dismissProgressDialog();
				Toast.makeText(Txactivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DialogUtils.dismissProgressDialog();
				Gson gson = new Gson();
				BaseBean1 bean = gson.fromJson(responseInfo.result, BaseBean1.class);
				// A Result of 0 means success, and the screen closes. Any other value leaves the
				// form open and shows the server's Message.
				if (bean.Result == 0) {
					Toast.makeText(Txactivity.this, "提取成功,1-7天到账!", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(Txactivity.this, bean.Message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
