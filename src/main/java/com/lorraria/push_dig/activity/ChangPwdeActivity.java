/*
 * Lets a signed-in user change their password. The confirm button checks the three fields, then
 * POSTs the old and new password with the user id held in MessageConstants.UID. When the reply
 * reports success, the new password is written into the local "user" database row, the saved id is
 * reset, and the user is sent to LoginActivity. The click handler stores the entered texts in
 * fields, and the success callback reads new_text again from there. Both the back arrow and the
 * hardware back key open SettingActivity and finish this screen.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.bean.UserBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ChangPwdeActivity extends Activity {
    private ImageView backImageView;
    private Context context;
    private EditText new_pwd;
    private EditText new_pwd_again;
    private String new_text;
    private String new_text_again;
    private EditText old_pwd;
    private String old_text;
    private Button sure;
    private String uRLString = "http://api.sample-host.example/svc/upmima.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        this.context = this;
        this.sure = (Button) findViewById(R.id.bt_change);
        this.old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        this.new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        this.new_pwd_again = (EditText) findViewById(R.id.et_ag_new_pwd);
        this.backImageView = (ImageView) findViewById(R.id.back_change);
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangPwdeActivity.this.back();
            }
        });
        this.sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangPwdeActivity.this.old_text = ChangPwdeActivity.this.old_pwd.getText().toString();
                ChangPwdeActivity.this.new_text = ChangPwdeActivity.this.new_pwd.getText().toString();
                ChangPwdeActivity.this.new_text_again = ChangPwdeActivity.this.new_pwd_again.getText().toString();
                // The checks run in order: any blank field (after trimming), then the format of
                // the new password, then the match between the two new entries. Only the first
                // failure is reported. Trimming is used only for the blank test, so the untrimmed
                // texts are what gets sent.
                if (TextUtils.isEmpty(ChangPwdeActivity.this.old_text.trim()) || TextUtils.isEmpty(ChangPwdeActivity.this.new_text.trim()) || TextUtils.isEmpty(ChangPwdeActivity.this.new_text_again.trim())) {
                    Toast.makeText(ChangPwdeActivity.this, "请填完整信息", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isPwd(ChangPwdeActivity.this.new_text)) {
                    Toast.makeText(ChangPwdeActivity.this, "密码格式错误，请重新输入6-20位新密码！", Toast.LENGTH_SHORT).show();
                    // On a format error both new-password boxes are cleared so they are retyped
                    // together; the old password is kept.
                    ChangPwdeActivity.this.new_pwd.setText("");
                    ChangPwdeActivity.this.new_pwd_again.setText("");
                } else if (ChangPwdeActivity.this.new_text.equals(ChangPwdeActivity.this.new_text_again)) {
                    ChangPwdeActivity.this.getNetData(ChangPwdeActivity.this.old_text, ChangPwdeActivity.this.new_text);
                } else {
                    Toast.makeText(ChangPwdeActivity.this, "两次密码不一样", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getNetData(String oldpwd, String newpwd) {
        DialogUtils.showProgressDialog(this.context);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Both pass and rpass carry newpwd, because equality was already checked before this call.
        params.addBodyParameter("uid", String.valueOf(MessageConstants.UID));
        params.addBodyParameter("oldpass", oldpwd);
        params.addBodyParameter("pass", newpwd);
        params.addBodyParameter("rpass", newpwd);
        httpUtils.send(HttpRequest.HttpMethod.POST, this.uRLString, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtils.dismissProgressDialogWithDelay();
                Toast.makeText(ChangPwdeActivity.this, "修改密码失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("ChangPwdOnSuccess", responseInfo.result);
                DialogUtils.dismissDialogWithoutDelay();
                // A body that is not JSON is reported as a failure before Gson sees it.
                if (!StringUtils.isJson(responseInfo.result)) {
                    Toast.makeText(ChangPwdeActivity.this, "修改密码成失败,请稍后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson g = new Gson();
                BaseBean bean = g.fromJson(responseInfo.result, BaseBean.class);
                // Only Result 0 counts as success; every other value shows the same generic
                // failure message.
                if (bean.Result == 0) {
                    Toast.makeText(ChangPwdeActivity.this, "修改密码成功,请重新登录", Toast.LENGTH_SHORT).show();
                    // The local record is updated before reLogin, because reLogin finishes this
                    // activity.
                    ChangPwdeActivity.this.updatePwd(ChangPwdeActivity.this.new_text);
                    ChangPwdeActivity.this.reLogin();
                    return;
                }
                Toast.makeText(ChangPwdeActivity.this, "修改密码成失败,请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores -1 under "id" and then reads it back into MessageConstants.UID, so the saved id and
     * the in-memory id agree. The login screen is then started and this one finished.
     */
    private void reLogin() {
        SharedPreferences.Editor editor = SharepreUtil.getInstant(this).edit();
        editor.putInt("id", -1);
        editor.commit();
        MessageConstants.UID = SharepreUtil.getInstant(this).getInt("id", -1);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        DialogUtils.dismissProgressDialogWithDelay();
        finish();
    }

    /**
     * Opens the "user" database (version 1) and updates the first UserBean whose uid equals the
     * current UID. If no row matches, nothing changes. A DbException is only printed, so the
     * re-login still goes ahead.
     */
    private void updatePwd(String pwd) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbName("user");
        config.setDbVersion(1);
        DbUtils db = DbUtils.create(config);
        try {
            UserBean setpwdUser = db.findFirst(Selector.from(UserBean.class).where("uid", "=", MessageConstants.UID));
            if (setpwdUser != null) {
                setpwdUser.setPwd(pwd);
                Log.i("更新数据库", "更新了");
                db.update(setpwdUser);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void back() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the Activity's default key handling does not run
        // here for any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return false;
    }
}
