/*
 * Lets the user pick a sex with two radio buttons and sends the choice to the server. The incoming
 * sex extra preselects a button (0 selects man, any other value woman); the confirm button maps
 * man to 0 and woman to 1, and setSex posts it with the stored user id. When the server answers
 * with Result 0 the screen shows a done message and closes.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class SexActivity extends Activity implements View.OnClickListener {
	private Button sure;
	private ImageView back;
	private Context context;
	private RadioButton man;
	private RadioButton woman;
    /**
     * Holds 0 for man and 1 for woman; setSex reads this field, so onClick assigns it first.
     */
    private int sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex);
		context=this;
		sure = (Button) findViewById(R.id.bt_sex);
		back = (ImageView) findViewById(R.id.back_sex);
		man = (RadioButton) findViewById(R.id.bt_man);
		woman = (RadioButton) findViewById(R.id.bt_woman);
		addListen();
		 // Without the extra, the default 0 checks the man button.
		 sex=this.getIntent().getIntExtra("sex", 0);
		 if(sex==0){
			 man.setChecked(true);
		 }else{
			 woman.setChecked(true);
		 }
	}

	public void addListen() {
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The radio buttons also route their clicks here, but only the confirm and back ids act.
		if (R.id.bt_sex == v.getId()) {
			if (man.isChecked()) {
				 sex = 0;
				 setSex();
				
			} else {

				sex = 1;
				 setSex();
			}
		}
		if (R.id.back_sex == v.getId()) {
			finish();
		}

	}
	private void setSex(){
		// -1 is the default when no id is stored; in that case no request is sent and nothing is
		// shown.
		int id = SharepreUtil.getInstant(this).getInt("id", -1);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", id+"");
		params.addBodyParameter("sex", sex+"");
		if(id!=-1){
			DialogUtils.showProgressDialog(context);
			HttpUtils util=new HttpUtils();
			util.send(HttpRequest.HttpMethod.POST, "http://api.app.example/api/upusersex.php", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String message) {
					DialogUtils.dismissProgressDialogWithDelay();
					Toast.makeText(SexActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					DialogUtils.dismissProgressDialogWithDelay();
					Log.i("修改性别",response.result);
					// A body that is not JSON gives a null bean and the network message; a parsed
					// bean with a Result other than 0 shows its Message.
					SingleBean bean = StringUtils.isJson(response.result) ? new Gson().fromJson(response.result, SingleBean.class) : null;
					if (bean == null || bean.Result != 0) {
						Toast.makeText(SexActivity.this, bean != null ? bean.Message : "网络异常", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(SexActivity.this, "修改完成", Toast.LENGTH_SHORT).show();
					// Closing on success returns to the previous screen without passing a result
					// back.
					finish();
				}
			});
		}
	}
	
}
