/*
 * Robolectric tests that drive the account screens end to end against a test backend: login,
 * registration with an SMS code, password reset and change, profile edits and account switching.
 * Each test checks the places the app keeps account state: the saved id preference, the static
 * MessageConstants.UID, and the local "user" database read through DbUtils. backend.answerNext
 * makes the next reply from a named endpoint an error page or custom JSON, to reach the failure
 * paths. The helpers compose: registered creates a signed-out account, login submits the form
 * without waiting, and started waits for the next launched screen.
 */
package com.lorraria.push_dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lorraria.push_dig.activity.ChangPwdeActivity;
import com.lorraria.push_dig.activity.FindPwdActivity;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.activity.NickActivity;
import com.lorraria.push_dig.activity.PersonFileActivity;
import com.lorraria.push_dig.activity.RegistActivity;
import com.lorraria.push_dig.activity.SexActivity;
import com.lorraria.push_dig.activity.SwitchActivity;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.bean.UserBean;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.view.SelectPicPopupWindow;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * Used as a credentials check: a reply containing "Result":0 means the mobile and password
	 * pair is accepted.
	 */
	private static final String LOGO = "http://api.service.example/app/logo.php";
	/**
	 * Followed by a uid, it returns that user's JSON, which the profile assertions read.
	 */
	private static final String USER = "http://api.backend.example/api/user.php?uid=";
	private static final String PWD_FORMAT = "密码格式错误，请重新输入6-20位密码！";

	@Test
	public void login() throws Exception {
		String mobile = newMobile();
		int uid = registered(mobile);
		// A 7-digit mobile, and then an empty password, each end in the same 请检查数据 toast.
		LoginActivity a = login("1380000", "secret1");
		waitForToast("请检查数据");
		ShadowToast.reset();
		type(a, R.id.et_tel_login, mobile);
		type(a, R.id.et_pwd_login, "");
		click(a, R.id.bt_login);
		waitForToast("请检查数据");
		type(a, R.id.et_pwd_login, "wrong12");
		click(a, R.id.bt_login);
		// A wrong password keeps the screen open and must not set UID.
		waitForToast("手机号或密码错误");
		assertFalse(a.isFinishing());
		assertEquals(-1, MessageConstants.UID);

		type(a, R.id.et_pwd_login, "secret1");
		click(a, R.id.bt_login);
		// Success finishes the screen and records the uid in the preference and in UID. It also
		// writes exactly one local row holding the uid as text, the mobile and the password as
		// typed.
		waitFor(a::isFinishing);
		assertEquals(uid, savedId());
		assertEquals(uid, MessageConstants.UID);
		List<UserBean> rows = accounts();
		assertEquals(1, rows.size());
		assertEquals(uid + "", rows.get(0).getUid());
		assertEquals(mobile, rows.get(0).getMobile());
		assertEquals("secret1", rows.get(0).getPwd());
		// Two DbUtils.create calls with the same config return one shared instance.
		assertSame(users(), users());

		LoginActivity b = start(LoginActivity.class, null);
		// Each third-party login button is expected to show a toast containing 失败.
		for (int id : new int[] { R.id.QQLogin, R.id.WechatLogin, R.id.SinaLogin }) {
			ShadowToast.reset();
			click(b, id);
			waitForToast("失败");
		}
	}

	@Test
	public void register() throws Exception {
		String mobile = newMobile();
		RegistActivity a = start(RegistActivity.class, null);
		type(a, R.id.et_telnumber_regist, mobile);
		click(a, R.id.get_code_regist);
		waitForToast("发送成功");
		Button code = a.findViewById(R.id.get_code_regist);
		// After a code is sent, the button counts down while disabled. Idling the main looper for
		// 61 seconds outlasts the countdown, and the button then reads 重新发送 and is enabled again.
		assertTrue(code.getText().toString(), code.getText().toString().matches("倒计时\\d+秒"));
		assertFalse(code.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", code.getText().toString());
		assertTrue(code.isEnabled());

		type(a, R.id.et_verfy_regist, backend.code(mobile));
		type(a, R.id.et_pwd_regist, "secret1");
		click(a, R.id.bt_sure_regist);
		// Registration ends by opening LoginActivity, and LOGO then accepts the new pair.
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		assertTrue(get(LOGO + "?mobile=" + mobile + "&password=secret1").contains("\"Result\":0"));
	}

	@Test
	public void registerNeedsTheCodeSession() throws Exception {
		String taken = newMobile();
		registered(taken);
		RegistActivity a = start(RegistActivity.class, null);
		type(a, R.id.et_telnumber_regist, taken);
		// The first code request gets an error page and shows the network toast. The retry reaches
		// the real endpoint, which refuses a number that is already registered.
		backend.answerNext("yzm.php", 200, ERROR_PAGE);
		click(a, R.id.get_code_regist);
		waitForToast("发送失败,请检查网络");
		click(a, R.id.get_code_regist);
		waitForToast("该手机号已注册");

		String mobile = newMobile();
		RegistActivity b = start(RegistActivity.class, null);
		type(b, R.id.et_telnumber_regist, mobile);
		click(b, R.id.get_code_regist);
		waitForToast("发送成功");
		String code = backend.code(mobile);
		String form = "?mobile=" + mobile + "&yzm=" + code + "&password=secret1";
		// A direct request with the right code is refused, so registration succeeds only within
		// the session the app's own code request opened.
		assertTrue(get("http://api.app.example/api/reg.php" + form).contains("验证码错误"));

		type(b, R.id.et_verfy_regist, code + "1");
		type(b, R.id.et_pwd_regist, "secret1");
		click(b, R.id.bt_sure_regist);
		waitForToast("验证码错误");
		// The error page on reg.php gives the network-failure toast and the screen stays open, so
		// the correct code can still be submitted.
		backend.answerNext("reg.php", 200, ERROR_PAGE);
		click(b, R.id.bt_sure_regist);
		waitForToast("注册失败，请检查网络");
		assertFalse(b.isFinishing());
		type(b, R.id.et_verfy_regist, code);
		click(b, R.id.bt_sure_regist);
		assertEquals(LoginActivity.class.getName(), started(b).getComponent().getClassName());
	}

	@Test
	public void findPassword() throws Exception {
		String mobile = newMobile();
		FindPwdActivity a = start(FindPwdActivity.class, null);
		type(a, R.id.et_telnumber_findpwd, mobile);
		click(a, R.id.get_code);
		waitForToast("该手机号未注册");
		registered(mobile);
		click(a, R.id.get_code);
		waitForToast("发送成功");
		type(a, R.id.et_verfy_findpwd, backend.code(mobile) + "1");
		type(a, R.id.et_pwd_findpwd, "newpass1");
		click(a, R.id.sure_find);
		// With a wrong code the progress dialog closes, the screen stays, and the old password
		// still works.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		assertTrue(get(LOGO + "?mobile=" + mobile + "&password=secret1").contains("\"Result\":0"));

		type(a, R.id.et_verfy_findpwd, backend.code(mobile));
		click(a, R.id.sure_find);
		waitForToast("密码重置成功");
		// The right code resets the password and finishes the screen, and LOGO then accepts the
		// new password.
		assertTrue(a.isFinishing());
		assertTrue(get(LOGO + "?mobile=" + mobile + "&password=newpass1").contains("\"Result\":0"));
	}

	@Test
	public void changePassword() throws Exception {
		String mobile = newMobile();
		int uid = registered(mobile);
		waitFor(login(mobile, "secret1")::isFinishing);
		ChangPwdeActivity a = start(ChangPwdeActivity.class, null);
		// Checks run in this order: missing fields, new-password length, equality of the two
		// entries, then the server.
		change(a, "", "newpass1", "newpass1");
		waitForToast("请填完整信息");
		change(a, "secret1", "12345", "12345");
		waitForToast("密码格式错误，请重新输入6-20位新密码！");
		// A length error clears the new-password field.
		assertEquals("", ((EditText) a.findViewById(R.id.et_new_pwd)).getText().toString());
		ShadowToast.reset();
		change(a, "secret1", "123456789012345678901", "123456789012345678901");
		waitForToast("密码格式错误，请重新输入6-20位新密码！");
		// 20 characters pass the length check, so the mismatch message comes next.
		change(a, "secret1", "12345678901234567890", "newpass2");
		waitForToast("两次密码不一样");
		// A wrong old password and an error page give the same failure toast and leave the session
		// in place.
		change(a, "wrong12", "newpass1", "newpass1");
		waitForToast("修改密码成失败,请稍后重试!");
		ShadowToast.reset();
		backend.answerNext("upmima.php", 200, ERROR_PAGE);
		change(a, "secret1", "newpass1", "newpass1");
		waitForToast("修改密码成失败,请稍后重试!");
		assertEquals(uid, MessageConstants.UID);

		// Success signs out: the saved id and UID become -1, LoginActivity opens, and the local
		// row's password is updated.
		change(a, "secret1", "newpass1", "newpass1");
		waitForToast("修改密码成功,请重新登录");
		assertEquals(-1, savedId());
		assertEquals(-1, MessageConstants.UID);
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		assertTrue(get(LOGO + "?mobile=" + mobile + "&password=newpass1").contains("\"Result\":0"));
		assertEquals("newpass1", accounts().get(0).getPwd());
	}

	@Test
	public void mobileAndPasswordChecks() throws Exception {
		RegistActivity r = start(RegistActivity.class, null);
		// Each value breaks the 11-digit 1[3-9] rule: 10 digits, second digit 2, first digit 2,
		// and empty.
		for (String mobile : new String[] { "1380000000", "12800000000", "23800000000", "" }) {
			ShadowToast.reset();
			type(r, R.id.et_telnumber_regist, mobile);
			click(r, R.id.get_code_regist);
			waitForToast("请输入正确的手机号码");
		}
		type(r, R.id.et_verfy_regist, "123456");
		// 5 and 21 characters fail the length check. 6 and 20 pass it and reach 请正确输入数据, because
		// the loop above left the mobile field empty (and on the reset screen the mobile is 7
		// digits).
		String[][] cases = { { "12345", PWD_FORMAT }, { "123456", "请正确输入数据" },
				{ "12345678901234567890", "请正确输入数据" }, { "123456789012345678901", PWD_FORMAT } };
		for (String[] c : cases) {
			ShadowToast.reset();
			type(r, R.id.et_pwd_regist, c[0]);
			click(r, R.id.bt_sure_regist);
			waitForToast(c[1]);
		}
		// The last case, 21 characters, cleared the password field.
		assertEquals("", ((EditText) r.findViewById(R.id.et_pwd_regist)).getText().toString());

		FindPwdActivity f = start(FindPwdActivity.class, null);
		type(f, R.id.et_telnumber_findpwd, "1380000");
		click(f, R.id.get_code);
		waitForToast("请输入正确的手机号码");
		type(f, R.id.et_verfy_findpwd, "123456");
		for (String[] c : cases) {
			ShadowToast.reset();
			type(f, R.id.et_pwd_findpwd, c[0]);
			click(f, R.id.sure_find);
			waitForToast(c[1]);
		}
	}

	@Test
	public void personFile() throws Exception {
		int uid = signIn(newMobile());
		// people is the backend's own record. Its cnname is replaced so the screen first shows the
		// intent's value and later the backend's.
		final BaseBean1.Data people = new Gson().fromJson(get(USER + uid), BaseBean1.class).data;
		String cnname = people.cnname;
		people.cnname = "旧昵称";
		ActivityController<PersonFileActivity> c = Robolectric.buildActivity(PersonFileActivity.class,
				new Intent().putExtra("people", people)).create();
		PersonFileActivity a = c.get();
		TextView nick = a.findViewById(R.id.tv_nick_person);
		final TextView num = a.findViewById(R.id.tv_user_num);
		assertEquals("旧昵称", nick.getText().toString());
		assertEquals(uid + "", ((TextView) a.findViewById(R.id.tv_id_peoson)).getText().toString());
		// Resuming reloads the profile: bianhao appears, the real name replaces 旧昵称, and one local
		// row is saved with that bianhao.
		c.start().resume().visible();
		waitFor(() -> people.bianhao.equals(num.getText().toString()));
		assertEquals(cnname, nick.getText().toString());
		List<UserBean> rows = accounts();
		assertEquals(1, rows.size());
		assertEquals(uid + "", rows.get(0).getUid());
		assertEquals(people.bianhao, rows.get(0).getBianhao());

		click(a, R.id.iv_photo_people);
		SelectPicPopupWindow w = start(SelectPicPopupWindow.class, started(a));
		// Picking starts ACTION_PICK for a result. Returning a content URI leads to a crop
		// request, and the 8x8 bitmap returned from it is uploaded until USER reports an http .png
		// avatar.
		click(w, R.id.btn_pick_photo);
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> get(USER + uid).matches("(?s).*\"avatar\":\"http[^\"]+\\.png\".*"));

		click(a, R.id.rl_nick);
		assertEquals(NickActivity.class.getName(), started(a).getComponent().getClassName());
		click(a, R.id.rl_sex);
		Intent sex = started(a);
		assertEquals(SexActivity.class.getName(), sex.getComponent().getClassName());
		// The sex screen receives the current value as extra sex, 0 here, which the sex test shows
		// as the man button.
		assertEquals(0, sex.getIntExtra("sex", -1));
		click(a, R.id.person_switch);
		assertEquals(SwitchActivity.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void nick() throws Exception {
		int uid = signIn(newMobile());
		NickActivity a = start(NickActivity.class, null);
		click(a, R.id.bt_nick);
		waitForToast("昵称不能空");
		// Three Chinese characters plus nine letters make 12, over the 11 limit, so the field is
		// cleared; the next value is exactly 11.
		type(a, R.id.et_nick, "新昵称abcdefghi");
		click(a, R.id.bt_nick);
		waitForToast("昵称最多11个字符,请重新输入！");
		assertEquals("", ((EditText) a.findViewById(R.id.et_nick)).getText().toString());
		type(a, R.id.et_nick, "新昵称abcdefgh");
		// The Message of a Result 1 reply is shown as the toast and the screen stays open; the
		// next click reaches the real endpoint.
		backend.answerNext("upusername.php", 200, "{\"Result\":1,\"Message\":\"昵称已被使用\"}");
		click(a, R.id.bt_nick);
		waitForToast("昵称已被使用");
		assertFalse(a.isFinishing());
		click(a, R.id.bt_nick);
		waitForToast("修改完成");
		assertTrue(a.isFinishing());
		assertTrue(get(USER + uid).contains("\"cnname\":\"新昵称abcdefgh\""));
	}

	@Test
	public void sex() throws Exception {
		int uid = signIn(newMobile());
		SexActivity a = start(SexActivity.class, new Intent().putExtra("sex", 0));
		assertTrue(((RadioButton) a.findViewById(R.id.bt_man)).isChecked());
		// Saving woman through an error page shows 网络异常; a real save then finishes the screen and
		// stores sex 1.
		click(a, R.id.bt_woman);
		backend.answerNext("upusersex.php", 200, ERROR_PAGE);
		click(a, R.id.bt_sex);
		waitForToast("网络异常");
		assertFalse(a.isFinishing());
		click(a, R.id.bt_sex);
		waitForToast("修改完成");
		assertTrue(a.isFinishing());
		assertTrue(get(USER + uid).contains("\"sex\":1"));
	}

	@Test
	public void switchAccount() throws Exception {
		String m1 = newMobile();
		String m2 = newMobile();
		int u1 = registered(m1);
		int u2 = registered(m2);
		// Both accounts log in one after the other, so each gets a local row, and u2 signs in
		// last.
		waitFor(login(m1, "secret1")::isFinishing);
		waitFor(login(m2, "secret1")::isFinishing);
		SwitchActivity s = start(SwitchActivity.class, null);
		ListView list = s.findViewById(R.id.switch_listview_account);
		TextView edit = s.findViewById(R.id.switch_textview_edit);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("推挖ID:" + u1, ((TextView) row(list, 0, R.id.account_item_textview_id)).getText().toString());
		// Outside edit mode, row 0's delete icon is hidden and row 1's is shown but disabled. Edit
		// mode reveals row 0's icon and changes the label to 完成.
		assertFalse(shown(row(list, 0, R.id.account_item_imgview_delete)));
		assertTrue(shown(row(list, 1, R.id.account_item_imgview_delete)));
		assertFalse(row(list, 1, R.id.account_item_imgview_delete).isEnabled());

		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertTrue(shown(row(list, 0, R.id.account_item_imgview_delete)));
		// Deleting row 1 and confirming removes it from both the list and the database, leaving
		// only u1.
		row(list, 1, R.id.account_item_imgview_delete).performClick();
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, accounts().size());
		assertEquals(u1 + "", accounts().get(0).getUid());
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());

		// Tapping an account makes it current in the preference and UID, opens MainActivity and
		// sets POS to 3.
		row(list, 0, R.id.account_item_layout_info).performClick();
		assertEquals(MainActivity.class.getName(), started(s).getComponent().getClassName());
		assertEquals(3, MessageConstants.POS);
		assertEquals(u1, MessageConstants.UID);
		assertEquals(u1, savedId());

		SwitchActivity add = start(SwitchActivity.class, null);
		click(add, R.id.switch_layout_add);
		assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());
		SwitchActivity out = start(SwitchActivity.class, null);
		// Logging out and confirming clears the saved id and UID and closes the screen.
		click(out, R.id.switch_textview_logout);
		confirm();
		assertEquals(-1, savedId());
		assertEquals(-1, MessageConstants.UID);
		assertTrue(out.isFinishing());
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the assertions read state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers the mobile at the backend with password secret1, signed out. */
	private static int registered(String mobile) throws Exception {
		int uid = signIn(mobile);
		// Both are reset because the app copies the preference into the static only at startup,
		// while the screens use the static.
		SharepreUtil.getInstant(RuntimeEnvironment.getApplication()).edit().putInt("id", -1).commit();
		MessageConstants.UID = -1;
		return uid;
	}

	private static LoginActivity login(String mobile, String pwd) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.et_tel_login, mobile);
		type(a, R.id.et_pwd_login, pwd);
		// Does not wait; callers wait on isFinishing or a toast.
		click(a, R.id.bt_login);
		return a;
	}

	private static void change(Activity a, String old, String pwd, String again) {
		type(a, R.id.et_old_pwd, old);
		type(a, R.id.et_new_pwd, pwd);
		type(a, R.id.et_ag_new_pwd, again);
		click(a, R.id.bt_change);
	}

	private static Intent started(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// The array carries the result out of the lambda, which can capture only effectively final
		// locals; polling continues until next gives a non-null intent.
		waitFor(() -> (next[0] = next(from)) != null);
		return next[0];
	}

	private static View row(ListView list, int position, int id) {
		// Builds a fresh row with no recycled view, so it reflects current adapter data rather
		// than what is on screen.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private static int savedId() {
		return SharepreUtil.getInstant(RuntimeEnvironment.getApplication()).getInt("id", -1);
	}

	private static List<UserBean> accounts() throws Exception {
		return users().findAll(UserBean.class);
	}

	private static DbUtils users() {
		// Opens the "user" database, the same name the app's saved accounts are read from in these
		// tests.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
		config.setDbName("user");
		return DbUtils.create(config);
	}
}
