/*
 * Presents the settings screen: back closes it, about opens AboutActivity, version update runs
 * CheakUpdataUtil.cheak with this context, and change password branches on MessageConstants.UID.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.utils.CheakUpdataUtil;
import com.lorraria.push_dig.utils.MessageConstants;

public class SettingActivity extends Activity implements View.OnClickListener {
	private TextView updata;
	private TextView about;
	private Context context;
	private ImageView back;
	private TextView change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		about = (TextView) findViewById(R.id.tv_about_me);
		change = (TextView) findViewById(R.id.tv_change_pwd);
		updata = (TextView) findViewById(R.id.tv_version_update);
		back = (ImageView) findViewById(R.id.back_setting);
		addListen();
	}

	/**
	 * All four entries share this activity as their click listener and are told apart by view id
	 * in onClick.
	 */
	public void addListen() {
		about.setOnClickListener(this);
		change.setOnClickListener(this);
		back.setOnClickListener(this);
		updata.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_setting:
			finish();
			break;

		case  R.id.tv_about_me:
			Intent it=new Intent(this,AboutActivity.class);
			startActivity(it);
			break;
		case R.id.tv_change_pwd:
			// UID -1 opens LoginActivity and keeps this screen open; otherwise ChangPwdeActivity
			// opens and this screen finishes, so back from it skips settings.
			if(MessageConstants.UID==-1){
				Intent ite=new Intent(this,LoginActivity.class);
				startActivity(ite);
			}else{
			Intent it1=new Intent(this,ChangPwdeActivity.class); 
			startActivity(it1);
			finish();
			}
			break;
		case R.id.tv_version_update:
			// A new helper is created on every click, with the activity as its context.
			CheakUpdataUtil cheakUpdataUtil = new CheakUpdataUtil(context);
			cheakUpdataUtil.cheak();
			break;

		}
	}

}
