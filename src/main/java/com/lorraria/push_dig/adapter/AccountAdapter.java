/*
 * Shows the saved accounts as a list and lets the user delete one or switch to it. The delete
 * icon's role depends on the shared flag SwitchActivity.isEdit. In edit mode it asks for
 * confirmation and then removes the account from the local "user" database and the list. Otherwise
 * it only marks the account whose uid matches MessageConstants.UID. Tapping a row's info area
 * posts that account's stored mobile and password to the login endpoint. On success it saves the
 * returned id to shared preferences, updates MessageConstants.UID and opens MainActivity.
 */
package com.lorraria.push_dig.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.activity.SwitchActivity;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.bean.UserBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.view.CircleImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 账号列表的adapter
 * @ClassName AccountAdapter
 * @PackageName com.lorraria.push_dig.adapter
 *
 */
public class AccountAdapter extends BaseAdapter {
	private Context context;
	private List<UserBean> list;
	/**
	 * Index of the row waiting for delete confirmation. The delete icon's click handler writes it
	 * before the dialog opens, and okListener reads it, because the dialog listeners have no
	 * access to the row position.
	 */
	private int pos;
	private DisplayImageOptions options;

	public AccountAdapter(Context context, List<UserBean> list) {
		this.context = context;
		this.list = list;
		// The ImageLoader singleton is initialised every time an adapter is built, so creating
		// this adapter resets the global loader configuration.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);
		// Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888, at the cost of transparency.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccountHolder holder = null;
		// Views are inflated only when the ListView has none to recycle, and the holder keeps the
		// looked-up children on the view's tag. A recycled row therefore gets all its state set
		// again below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.account_item, null);
			holder = new AccountHolder();
			holder.deleteImageView = (ImageView) convertView
					.findViewById(R.id.account_item_imgview_delete);
			holder.infoLayout = (LinearLayout) convertView
					.findViewById(R.id.account_item_layout_info);
			holder.photoImageView = (CircleImageView) convertView
					.findViewById(R.id.account_item_imgview_photo);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.account_item_textview_name);
			holder.idTextView = (TextView) convertView
					.findViewById(R.id.account_item_textview_id);
			convertView.setTag(holder);
		} else {
			holder = (AccountHolder) convertView.getTag();
		}
		// In edit mode every row shows an enabled delete icon. Otherwise only the row for the
		// current uid shows the switch_right drawable, disabled so that tapping it does nothing,
		// and every other row hides the icon.
		if (SwitchActivity.isEdit) {
			holder.deleteImageView.setVisibility(View.VISIBLE);
			holder.deleteImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.account_del));
			holder.deleteImageView.setEnabled(true);
		} else {
			// The uid is stored as a string, so a non-numeric value makes parseInt throw
			// NumberFormatException while the row is being bound.
			if (Integer.parseInt(list.get(position).getUid()) == MessageConstants.UID) {
				holder.deleteImageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.switch_right));
				holder.deleteImageView.setVisibility(View.VISIBLE);
				holder.deleteImageView.setEnabled(false);
			} else {
				holder.deleteImageView.setVisibility(View.GONE);
			}
		}
		holder.nameTextView.setText(list.get(position).getCnname());
		holder.idTextView.setText("推挖ID:" + list.get(position).getUid());
		// Only avatar URLs ending in ".png" are loaded through ImageLoader. Any other value,
		// including other image formats, shows the moren drawable instead.
		if (list.get(position).getAvatar().endsWith(".png")) {
			ImageLoader.getInstance().displayImage(
					list.get(position).getAvatar(), holder.photoImageView,
					options);
		} else {
			holder.photoImageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.moren));
		}
		// Listeners are set again on every bind because recycled views would otherwise keep a
		// closure over an earlier position.
		holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pos = position;
				showDeleteTip();
			}
		});
		holder.infoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the account that is already signed in only shows a toast. No login
				// request is sent.
				if (Integer.parseInt(list.get(position).getUid()) == MessageConstants.UID) {
					Toast.makeText(context, "已经是当前账号!", Toast.LENGTH_SHORT)
							.show();
				} else {
					switchAcc(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Deletes the database row whose uid matches the list entry, then removes the entry and
	 * refreshes the list. A DbException is only printed, so the entry still leaves the list even
	 * when the database delete failed.
	 */
	private void delete(int position) {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
		config.setDbName("user");
		config.setDbVersion(1);
		DbUtils db = DbUtils.create(config);
		try {
			db.delete(UserBean.class,
					WhereBuilder.b("uid", "=", list.get(position).getUid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		list.remove(position);
		notifyDataSetChanged();
	}

	class AccountHolder {
		LinearLayout infoLayout;
		ImageView deleteImageView;
		CircleImageView photoImageView;
		TextView nameTextView;
		TextView idTextView;
	}

	private void showDeleteTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		// The dialog cannot be cancelled, so the user must answer with one of the two buttons.
		builder.setCancelable(false);
		builder.setMessage("确定删除账号？");
		builder.setPositiveButton("确定", new okListener());
		builder.setNegativeButton("取消", new cListener());
		builder.create().show();
	}

	private class okListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			delete(pos);
		}
	}

	private class cListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Switching reuses the mobile number and password saved in the bean; no new input is asked
	 * for.
	 */
	private void switchAcc(int position) {
		String mobile = list.get(position).getMobile();
		String pwd = list.get(position).getPwd();
		login(mobile, pwd);
	}

	// Logs in again with the stored credentials of the chosen account
	private void login(String mobile, String pwd) {
		// The progress dialog is shown before the request and dismissed in both the failure and
		// the success callback.
		DialogUtils.showProgressDialog(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("password", pwd);
		Log.i("数据", mobile);
		final HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.service-host.example/app/logo.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.dismissProgressDialogWithDelay();
						Toast.makeText(context,
								"登陆失败，请检查网络", 0).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogUtils.dismissProgressDialogWithDelay();
						Gson g = new Gson();
						// A response that is not JSON leaves bean null, so the success path then
						// only dismisses the dialog and nothing else happens.
						BaseBean1 bean = StringUtils.isJson(responseInfo.result) ? g.fromJson(responseInfo.result,
								BaseBean1.class) : null;
						Log.i("登陆信息json", responseInfo.result + "   ");
						if (bean != null) {
							// Result 0 means the login succeeded. The returned id is committed to
							// preferences and read back into MessageConstants.UID, with -1 as the
							// default if it is missing.
							if (bean.Result == 0) {
								SharedPreferences.Editor edit = SharepreUtil.getInstant(context).edit();
								edit.putInt("id", bean.data.id);
								edit.commit();
								MessageConstants.UID = SharepreUtil
										.getInstant(context).getInt("id", -1);
								// An id of 0 is treated as a failed login even though Result was
								// 0.
								if (MessageConstants.UID == 0) {
									Toast.makeText(context, "登录错误，请重试！",
											Toast.LENGTH_SHORT).show();
								} else {
									// MessageConstants.POS is set to 3 before MainActivity starts.
									MessageConstants.POS = 3;
									Intent intent = new Intent(context,
											MainActivity.class);
									context.startActivity(intent);
								}
							} else {
								// Any non-zero Result sends the user to LoginActivity to sign in
								// again by hand.
								Toast.makeText(context, "密码已失效,请重新登录！",
										Toast.LENGTH_SHORT).show();
								Intent loginIntent = new Intent(context,
										LoginActivity.class);
								context.startActivity(loginIntent);
							}
						}
					}
				});
	}
}
