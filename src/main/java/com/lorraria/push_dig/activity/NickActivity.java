/*
 * Lets the user change their nickname and send it to the server. The confirm button checks that
 * the text is not blank and is at most 11 characters. It then posts the stored user id and the new
 * name, and closes the screen only when the server answers with Result 0.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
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
import com.lorraria.push_dig.utils.ViewSetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NickActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private EditText nick;
	/**
	 * Set on each confirm click so that setNick can send the same text the checks just passed.
	 */
	private String nickText;
	private Button sure;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick);
		context = this;
		nick = (EditText) findViewById(R.id.et_nick);
		sure = (Button) findViewById(R.id.bt_nick);
		back = (ImageView) findViewById(R.id.back_nick);
		addListen();
	}

	public void addListen() {
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.bt_nick == v.getId()) {
			ViewSetUtils.hideKey(context);
			nickText = nick.getText().toString();
			// Only the blank check uses the trimmed text. The length check and the value sent both
			// use the raw text, so "  ab" counts as 4 characters and is sent with its leading
			// spaces.
			if (!TextUtils.isEmpty(nickText.trim())) {
				// Twelve or more characters show a toast and clear the field, so the user must
				// type the name again.
				if (nickText.length() > 11) {
					Toast.makeText(context, "昵称最多11个字符,请重新输入！", Toast.LENGTH_SHORT).show();
					nick.setText("");
				} else {
					setNick();
				}
			} else {
				Toast.makeText(this, "昵称不能空", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (R.id.back_nick == v.getId()) {
			finish();
		}

	}

	private void setNick() {
		RequestParams params = new RequestParams();
		// A stored id of -1 means no user id is saved. In that case the request is skipped and
		// nothing is shown.
		int id = SharepreUtil.getInstant(this).getInt(
				"id", -1);
		params.addBodyParameter("uid", id + "");
		params.addBodyParameter("cnname", nickText);
		if (id != -1) {
			DialogUtils.showProgressDialog(context);
			HttpUtils util = new HttpUtils();
			util.send(HttpRequest.HttpMethod.POST, "http://api.backend.example/api/"
					+ "upusername.php", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					DialogUtils.dismissProgressDialogWithDelay();
					Toast.makeText(NickActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					DialogUtils.dismissProgressDialogWithDelay();
					Log.i("修改昵称", responseInfo.result);
					// Only a body that StringUtils.isJson accepts is parsed. Any other body gives
					// a null bean, and the user sees the same network-error toast as on failure.
					SingleBean bean = StringUtils.isJson(responseInfo.result) ? new Gson().fromJson(responseInfo.result, SingleBean.class) : null;
					// Any nonzero Result shows the server's Message and keeps the screen open.
					if (bean == null || bean.Result != 0) {
						Toast.makeText(NickActivity.this, bean != null ? bean.Message : "网络异常", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(NickActivity.this,"修改完成",Toast.LENGTH_SHORT).show();
					NickActivity.this.finish();
				}
			});
		}
	}
}
