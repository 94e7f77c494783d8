/*
 * Shows the user's Alipay account and balance fetched from the server, and submits a withdrawal.
 * Each time the screen becomes visible, onStart calls getNetData. On a valid JSON reply it POSTs
 * the uid, stores the account and balance in zfbString and yueString, and setViews displays them.
 * The withdraw button checks the typed amount against yueString, so a withdrawal can pass only
 * after a fetch has filled it. tixian then POSTs the amount and closes the screen on success,
 * while tapping the account row opens ZfbActivity to bind an account.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.SingleBean;
import com.lorraria.push_dig.bean.YueBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class WithdrawActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private ImageView backImageView;
	private LinearLayout zfbLayout;
	private TextView zfbTextView,yueTextView;
	private EditText countEditText;
	private Button withdrawButton;
	
	/**
	 * Empty until a balance fetch succeeds; onClick confirms it parses as a number before any
	 * amount comparison.
	 */
	private String yueString = "";
	private String zfbString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		context = this;
		
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backImageView = (ImageView)findViewById(R.id.back_withdraw);
		zfbLayout = (LinearLayout)findViewById(R.id.withdraw_layout_zfb);
		zfbTextView = (TextView)findViewById(R.id.withdraw_textview_zfb);
		yueTextView = (TextView)findViewById(R.id.withdraw_textview_yue);
		countEditText = (EditText)findViewById(R.id.withdraw_edittext_count);
		withdrawButton = (Button)findViewById(R.id.withdraw_button_tx);
		
		//注册监听
		backImageView.setOnClickListener(this);
		zfbLayout.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
	}
	
	/**
	 * 获取网络数据
	 */
	private void getNetData(){
		// Both callbacks dismiss this dialog, so every outcome of the request closes it.
		DialogUtils.showProgressDialog(context);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		//参数
		params.addBodyParameter("uid", MessageConstants.UID+"");
		util.send(HttpRequest.HttpMethod.POST,"http://api.service.example/api/yetxzs.php",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				DialogUtils.dismissProgressDialogWithDelay();
				Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				DialogUtils.dismissProgressDialogWithDelay();
				Log.i("获取展示数据", arg0.result);
				// Replies that are not JSON, such as an HTML error page, are rejected before Gson
				// parsing.
				if (!StringUtils.isJson(arg0.result)) {
					Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				Gson g = new Gson();
				YueBean bean = g.fromJson(arg0.result, YueBean.class);
				// Result 0 means success; any other value shows the server's Message text instead.
				if(bean.Result==0){
					if(bean.data==null){
						Toast.makeText(context, "网络数据错误,请稍后再试", Toast.LENGTH_SHORT).show();
					}else{
						zfbString = bean.data.zfb;
						yueString = bean.data.ye;
						// A missing account is reported before the balance is checked, and
						// setViews runs only when both are present, so otherwise the views keep
						// their earlier text.
						if(zfbString==null || zfbString.equals("")){
							Toast.makeText(context, "支付宝账号错误，请重新绑定支付宝!", Toast.LENGTH_SHORT).show();
						}else{
							if(yueString==null || yueString.equals("")){
								Toast.makeText(context, "网络数据错误,请稍后再试", Toast.LENGTH_SHORT).show();
							}else{
								setViews();
							}
						}
					}
				}else{
					Toast.makeText(context, bean.Message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 填充控件
	 */
	private void setViews() {
		//支付宝
		zfbTextView.setText("支付宝账号:"+zfbString);
		//余额
		yueTextView.setText(yueString);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Fetching here rather than in onCreate refreshes the data whenever the user comes back,
		// for example after binding an account in ZfbActivity.
		getNetData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_withdraw:
			finish();
			break;
		case R.id.withdraw_layout_zfb:
			//跳到支付宝绑定界面
			Intent zfbIntent = new Intent(this,ZfbActivity.class);
			startActivity(zfbIntent);
			break;
			
		case R.id.withdraw_button_tx:
			String jine = countEditText.getText().toString().trim();
			if(jine==null || jine.equals("")){
				Toast.makeText(context, "金额不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}else{
				//验证是否为数字
				if(StringUtils.isDouble(jine)){
					// Rejects more than two decimals: for "1.234", lastIndexOf(".") is 1 and the
					// length 5 exceeds 4, so the text becomes "1.23" with the cursor at the end,
					// and the user must tap again to submit.
					if(jine.contains(".") && jine.length()>jine.lastIndexOf(".")+3){
						Toast.makeText(context, "单位精确到“分”", Toast.LENGTH_SHORT).show();
						jine = jine.substring(0,jine.lastIndexOf(".")+3);
						countEditText.setText(jine);
						countEditText.setSelection(countEditText.getText().length());
						return;
					}else{
						double jin = Double.parseDouble(jine);
						// 余额还没取到时不能比较
						if (!StringUtils.isDouble(yueString)) {
							Toast.makeText(context, "网络数据错误,请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						double yu = Double.parseDouble(yueString);
						// Input such as "0" or "0.00" parses to zero and is refused.
						if(jin==0){
							Toast.makeText(context, "提现金额最少为1分", Toast.LENGTH_SHORT).show();
						}else{
							//和余额比较  大于余额就不能提现
							if(jin>yu){
								Toast.makeText(context, "您的余额不足,请检查提现金额！", Toast.LENGTH_SHORT).show();
							}else{
								//提现
								tixian(jine);
							}
						}
					}
				}else{
					Toast.makeText(context, "金额格式不正确,请重新输入!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;
		}
	}
	
	/**
	 * 提现
	 */
	private void tixian(String money){
		DialogUtils.showProgressDialog(context);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		//参数
		params.addBodyParameter("uid", MessageConstants.UID+"");
		// "qian" carries the amount string checked in onClick.
		params.addBodyParameter("qian", money);
		Log.i("提现参数", "url:http://api.service.example/api/tixian.php\n uid:"+MessageConstants.UID+"\n money:"+money);
		util.send(HttpRequest.HttpMethod.POST,"http://api.service.example/api/tixian.php",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				DialogUtils.dismissProgressDialogWithDelay();
				Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				DialogUtils.dismissProgressDialogWithDelay();
				Log.i("提现返回",arg0.result);
				if (!StringUtils.isJson(arg0.result)) {
					Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
					return;
				}
				Gson g = new Gson();
				SingleBean bean = g.fromJson(arg0.result, SingleBean.class);
				if(bean.Result==0){
					Toast.makeText(context, "提现成功!",Toast.LENGTH_SHORT).show();
					// On success the screen closes; on failure it stays open and shows the
					// server's message.
					finish();
				}else{
					Toast.makeText(context, bean.Message,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
