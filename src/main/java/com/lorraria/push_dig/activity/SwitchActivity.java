/*
 * Lists stored accounts read from a local "user" database through xUtils DbUtils, and lets the
 * user toggle edit mode, add an account through LoginActivity, or log out. The edit button flips
 * the static isEdit flag and asks the adapter to redraw. Logging out stores -1 under "id" and
 * reloads MessageConstants.UID from it. Back, by button or key, reopens PersonFileActivity with
 * the "people" extra it received. The screen also finishes itself whenever it stops.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.adapter.AccountAdapter;
import com.lorraria.push_dig.bean.UserBean;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号的Activity
 * 
 */
public class SwitchActivity extends Activity implements View.OnClickListener {
	private ListView accountListView;
	private TextView logoutTextView;
	/**
	 * 账户列表
	 */
	private List<UserBean> accountList = new ArrayList<UserBean>();

	private Context context;
	private AccountAdapter accountAdapter;

	private LinearLayout addLayout;
	private TextView editTextView;
	/**
	 * Public and static, so the value outlives instances and other classes can read it; onCreate
	 * resets it so each new screen starts outside edit mode.
	 */
	public static boolean isEdit = false;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch);
		isEdit = false;
		context = this;
		accountListView = (ListView) findViewById(R.id.switch_listview_account);
		logoutTextView = (TextView) findViewById(R.id.switch_textview_logout);
		backImageView = (ImageView) findViewById(R.id.switch_imgview_back);
		editTextView = (TextView) findViewById(R.id.switch_textview_edit);
		addLayout = (LinearLayout) findViewById(R.id.switch_layout_add);
		editTextView = (TextView) findViewById(R.id.switch_textview_edit);

		addListen();
		getAccount();
	}

	/**
	 * 侦听事件
	 */
	public void addListen() {
		logoutTextView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		editTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_imgview_back:
			back();
			break;
		case R.id.switch_textview_edit:
			// The label always names what the next tap will do: "edit" while not editing, "done"
			// while editing; notifyDataSetChanged makes the list rebind its rows.
			if (isEdit) {
				editTextView.setText(getResources().getString(R.string.edit));
				isEdit = false;
				accountAdapter.notifyDataSetChanged();
			} else {
				editTextView.setText(getResources().getString(R.string.done));
				isEdit = true;
				accountAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.switch_layout_add:

			Intent loginIntent = new Intent(context, LoginActivity.class);
			startActivity(loginIntent);
			// Finishes after starting login, so this list is rebuilt fresh the next time it opens.
			this.finish();
			break;
		case R.id.switch_textview_logout:
			showLogoutTip();
			break;
		default:
			break;
		}
	}

	/**
	 * 得到账户列表
	 */
	private void getAccount() {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName("user");
		config.setDbVersion(1);

		DbUtils db = DbUtils.create(config);
		try {
			// If findAll throws, accountList keeps its initial empty list. The finally always
			// binds an adapter, so accountAdapter exists for the edit button.
			accountList = db.findAll(UserBean.class);
			Log.i("switch_list_count", accountList.size() + "");
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			accountAdapter = new AccountAdapter(context, accountList);
			accountListView.setAdapter(accountAdapter);
		}

	}

	/**
	 * 显示是否退出提示框
	 */
	private void showLogoutTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.setMessage("确定退出登录？");
		builder.setPositiveButton("确定", new okListener());
		builder.setNegativeButton("取消", new cListener());

		builder.create().show();

	}

	/**
	 * 确定退出登录监听
	 */
	private class okListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = SharepreUtil.getInstant(context)
					.edit();
			editor.putInt("id", -1);
			editor.commit();
			// Reads back the -1 just written, with -1 as the default too, so UID always ends at
			// -1, the logged-out value that ShowItemActivity checks.
			MessageConstants.UID = SharepreUtil.getInstant(context).getInt(
					"id", -1);
			finish();
		}
	}

	/**
	 * 取消退出登录监听
	 */
	private class cListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}
	
	private void back() {
		// Rebuilds PersonFileActivity, passing on the serializable "people" extra this screen was
		// started with.
		Intent backIntent = new Intent(context, PersonFileActivity.class);
		backIntent.putExtra("people",
				getIntent().getSerializableExtra("people"));
		startActivity(backIntent);
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means leaving by any route, including to LoginActivity, ends
		// this screen.
		this.finish();
	}
}
