/*
 * Collects a name and Alipay account and binds them to the user on the server. The ISADD intent
 * extra, read in initView, decides whether txNet posts to the add endpoint or the update endpoint.
 * onClick reads the user id from SharepreUtil and sends only when both name and account are
 * non-empty. On success it returns to WithdrawActivity, whose onStart refetches and shows the new
 * account.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lorraria.push_dig.bean.SingleBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

public class ZfbActivity extends Activity implements View.OnClickListener {
	private EditText nameView, phoneView, payView, moneyView;
	private ImageView back;
	private Button bt;
	private Context context;

	private String name, pay;
	/**
	 * Set on each submit click from stored preferences, and -1 when no id has been stored.
	 */
	private int id;
	/**
	 * Stays false unless the starting intent sets ISADD to true, so by default the update endpoint
	 * is used.
	 */
	private boolean isADD = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zfb);
		context = this;
		initView();
		addListen();
	}

	private void initView() {
		nameView = (EditText) findViewById(R.id.et_name_tx);
		phoneView = (EditText) findViewById(R.id.et_phone_tx);
		payView = (EditText) findViewById(R.id.et_zhifubao_tx);
		moneyView = (EditText) findViewById(R.id.et_money_tx);
		back = (ImageView) findViewById(R.id.back_tx);
		bt = (Button) findViewById(R.id.bt_success_next);
		Calendar cal = Calendar.getInstance();
		cal.get(Calendar.DAY_OF_WEEK);
		isADD = getIntent().getBooleanExtra("ISADD", false);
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
		case R.id.bt_success_next:
			// Read at click time so the most recently stored id is sent.
			id = SharepreUtil.getInstant(this).getInt("id", -1);

			name = nameView.getText().toString();
			pay = payView.getText().toString();
			// TextUtils.isEmpty treats null and "" as empty; whitespace-only text still passes.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pay)) {
				txNet();
			} else {
				Toast.makeText(this, "请填完数据", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public void txNet() {
		// Both callbacks dismiss this dialog whatever the outcome.
		DialogUtils.showProgressDialog(context);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id + "");
		params.addBodyParameter("name", name);
		params.addBodyParameter("zfb", pay);
		String url;
		// The same parameters go to either endpoint; only the URL depends on isADD.
		if (isADD) {
			url = "http://api.service.example/api/zfbadd.php";
		} else {
			url = "http://api.service.example/api/zfbupload.php";
		}
		util.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				DialogUtils.dismissProgressDialogWithDelay();
				Toast.makeText(ZfbActivity.this, "网络异常!", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				DialogUtils.dismissProgressDialogWithDelay();
				Log.i("添加支付宝", arg0.result);
				// A reply that is not JSON is reported as a network error before Gson parsing.
				if (!StringUtils.isJson(arg0.result)) {
					Toast.makeText(ZfbActivity.this, "网络异常!", Toast.LENGTH_SHORT).show();
					return;
				}
				Gson g = new Gson();
				SingleBean bean = g.fromJson(arg0.result, SingleBean.class);
				if (bean.Result == 0) {
					Toast.makeText(ZfbActivity.this, "已成功绑定支付宝账号!",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ZfbActivity.this,
							WithdrawActivity.class);
					// CLEAR_TOP reuses a WithdrawActivity already in the back stack and clears the
					// activities above it instead of stacking another copy, and finish also
					// removes this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ZfbActivity.this, bean.Message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
