/*
 * Covers the item page, sharing, messages, push, settings and the daily slide, against the
 * backend. Item pages are reached as a user would reach them. itemIntent taps a home category,
 * waits until the feed really holds that category's rows, taps the first row and returns the
 * intent, which start then opens. The page's JavaScript bridge is taken from the WebView shadow
 * under "myobj" and called directly. Choices in list dialogs are made by label through
 * chooseInList. Views on MainActivity's pager pages are reached with tab and find, which wait
 * until a view exists before it is used.
 */
package com.lorraria.push_dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.lorraria.push_dig.activity.AboutActivity;
import com.lorraria.push_dig.activity.ChangPwdeActivity;
import com.lorraria.push_dig.activity.InfoActivity;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.activity.MessageDetailActivity;
import com.lorraria.push_dig.activity.MessageListActivity;
import com.lorraria.push_dig.activity.RegistInfoActivity;
import com.lorraria.push_dig.activity.SettingActivity;
import com.lorraria.push_dig.activity.SplashActivity;
import com.lorraria.push_dig.application.MyApplication;
import com.lorraria.push_dig.application.PushReceiver;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class ItemAndMessagesTest extends AppTestBase {
	/**
	 * Base of the item and info URLs the tests expect.
	 */
	private static final String HOST = "http://api.sharebox.example/app/";

	@Test
	public void itemPageLoadsWithUidAndPidTitledByCategoryWithItsJsBridge() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		int[] tabs = { R.id.home_textview_buy, R.id.home_textview_read, R.id.home_textview_download,
				R.id.home_textview_intelligent };
		// Each tab is paired with the script its first row links to and that row's id; for
		// example, buy goes with goumai and 1.
		String[][] items = { { "goumai", "1" }, { "yuedu", "14" }, { "xiazai", "18" }, { "zhineng", "21" } };
		int[] titles = { R.string.home_first, R.string.home_sencend, R.string.home_three, R.string.share_happy };
		InfoActivity first = null;
		for (int i = 0; i < 4; i++) {
			Intent extras = itemIntent(main, tabs[i], items[i][0]);
			InfoActivity info = start(InfoActivity.class, extras);
			// The loaded URL adds the signed-out uid -1 and a pid equal to the id, for example
			// goumai.php?id=1&uid=-1&pid=1.
			assertEquals(HOST + items[i][0] + ".php?id=" + items[i][1] + "&uid=-1&pid=" + items[i][1],
					shadowOf(web(info)).getLastLoadedUrl());
			assertEquals(info.getString(titles[i]), text(info, R.id.info_textview_title));
			InfoActivity.WebJs js = js(info);
			// The read page opens its shop link through read, the download page through dowm, and
			// the buy and intelligent pages through buy. Each call starts an ACTION_VIEW for the
			// item's shop page.
			if (i == 1) {
				js.read();
			} else if (i == 2) {
				js.dowm();
			} else {
				js.buy();
			}
			Intent open = next(info);
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("http://www.api.example/shop/item" + items[i][1] + ".html", open.getDataString());
			if (i == 0) {
				first = info;
			}
		}
		// first is the buy page, kept open for the share checks; while signed out, popul opens
		// LoginActivity.
		js(first).popul();
		assertEquals(LoginActivity.class.getName(), next(first).getComponent().getClassName());
		signIn(newMobile());
		// The bridge is called from its own thread and joined. The dialog it posts shows only
		// after the main looper is idled.
		Thread bridge = new Thread(js(first)::popul); // as the page calls it
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
				.containsAll(Arrays.asList(first.getString(R.string.share_link), first.getString(R.string.share_code), "Wechat")));
	}

	@Test
	public void shareCopiesLinkShowsQrCodeAndAPlatformShareAddsTheReward() throws Exception {
		// Signing in first puts the uid into the share URL, for example
		// goumai.php?id=1&from=share&uid=U&pid=1.
		int uid = signIn(newMobile());
		MainActivity main = start(MainActivity.class, null);
		InfoActivity info = start(InfoActivity.class, itemIntent(main, R.id.home_textview_buy, "goumai"));
		String shareUrl = HOST + "goumai.php?id=1&from=share&uid=" + uid + "&pid=1";
		ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);

		js(info).popul();
		chooseInList(info.getString(R.string.share_link));
		assertEquals(shareUrl, clip.getText().toString());
		assertEquals("链接已复制到剪切板!", ShadowToast.getTextOfLatestToast());

		// External storage reports itself mounted, with 1000 blocks total, free and available,
		// before the QR code is saved there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		js(info).popul();
		chooseInList(info.getString(R.string.share_code));
		Dialog qr = ShadowDialog.getLatestDialog();
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.dialog_img)).getDrawable()).getBitmap());
		qr.findViewById(R.id.dialog_save).performClick();
		// The image is saved under sharebox/ on external storage, named after the item, and the
		// dialog closes afterwards.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sharebox/";
		assertTrue(new File(dir, "家用多功能料理机限时特惠.png").length() > 0);
		assertEquals(dir + "家用多功能料理机限时特惠.png已保存到本地！", ShadowToast.getTextOfLatestToast());
		assertFalse(qr.isShowing());

		// Choosing the third entry ends with the page reloaded once and the user's wallet at 1.00.
		final WebView page = web(info);
		js(info).popul();
		chooseInList("Wechat");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getReloadInvocations() == 1;
			}
		});
		assertTrue(get("http://api.app.example/api/wallet.php?uid=" + uid).contains("\"jine\":\"1.00\""));

		// The share row on the My tab opens the same kind of list, and its link is the app
		// download page.
		tab(main, R.id.content_my_rb, R.id.rl_share).performClick();
		chooseInList(main.getString(R.string.share_link));
		assertEquals("http://www.app.example/Web/Index/downapp.html", clip.getText().toString());
		assertEquals("复制链接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageRowsOpenTheirListsWhichRefreshAndOpenDetails() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		int[] rows = { R.id.message_layout_action, R.id.message_layout_rule, R.id.message_layout_still,
				R.id.message_layout_sys_msg };
		// The message type each row sets before opening the list: action 2, rule 4, still 3,
		// system 1.
		int[] types = { 2, 4, 3, 1 };
		int[] titles = { R.string.message_action, R.string.message_service, R.string.message_contribution,
				R.string.message_system_msg };
		String[] firsts = { "分享有礼", "贡献值规则", "如何多赚贡献值", "欢迎加入" };
		int[] counts = { 2, 2, 2, 3 };
		MessageListActivity messages = null;
		// After the loop, these hold the system message list, the last one opened, with its 3
		// rows.
		ListView list = null;
		for (int i = 0; i < 4; i++) {
			find(main, rows[i]).performClick();
			Intent intent = next(main);
			assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(types[i], MessageConstants.MESSAGE_TYPE);
			messages = start(MessageListActivity.class, intent);
			list = (ListView) messages.findViewById(R.id.message_list_list_message);
			waitForRows(list, counts[i]);
			assertEquals(messages.getString(titles[i]), text(messages, R.id.message_list_textview_title));
			assertEquals(firsts[i], text(row(list), R.id.message_item_textview_message_title));
		}

		TextView header = (TextView) list.findViewById(R.id.tv_pull_list_header_title);
		// The refresh button shows the refreshing text at once, and the header returns to the pull
		// text when the refresh is done.
		click(messages, R.id.message_list_imgbtn_refresh);
		assertEquals(messages.getString(R.string.refreshing), header.getText().toString());
		waitForHeader(header, messages.getString(R.string.pull_to_refresh));
		// A drag from y=0 to 900 pulls the header far enough to refresh on release. The list still
		// has 3 rows afterwards, so a refresh replaces rows rather than appending them.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_MOVE, 900);
		touch(list, MotionEvent.ACTION_UP, 900);
		assertEquals(messages.getString(R.string.refreshing), header.getText().toString());
		waitForHeader(header, messages.getString(R.string.pull_to_refresh));
		waitForRows(list, 3);
		// An answer with Result 1 and an empty message makes the next refresh end with the toast
		// awaited below.
		backend.answerNext("messageinfo.php", 200, "{\"Result\":1,\"Message\":\"\"}");
		click(messages, R.id.message_list_imgbtn_refresh);
		waitForToast("已无更多数据!");
		waitForHeader(header, messages.getString(R.string.pull_to_refresh));

		// MESSAGE_TYPE is still 1 from the last row opened, so the detail page is titled as a
		// system message and loads xiaoxi.php for row 101.
		row(list).findViewById(R.id.message_item_layout_message_all).performClick();
		MessageDetailActivity detail = start(MessageDetailActivity.class, next(messages));
		assertEquals("http://api.service.example/app/xiaoxi.php?id=101",
				shadowOf((WebView) detail.findViewById(R.id.message_detail_webvoew_info)).getLastLoadedUrl());
		assertEquals(detail.getString(R.string.message_system_msg), text(detail, R.id.message_detail_textview_title));
	}

	@Test
	public void pushMessageLightsBothDotsKeptOverRestartUntilSystemMessagesAreOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		View tip = first.get().findViewById(R.id.content_message_tip);
		View dot = find(first.get(), R.id.message_imageview_hongdian);
		assertFalse(shown(tip) || shown(dot));
		// The broadcast is sent explicitly to PushReceiver with JPush's received-message action.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.setClass(app, PushReceiver.class);
		app.sendBroadcast(push);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.hasNewMessage;
			}
		});
		// Once the flag is up, the looper is idled again so the views reflect it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(tip) && shown(dot));

		first.pause().stop().destroy();
		assertTrue(SharepreUtil.getInstant(app).getBoolean("hasNewMessage", false));
		// Clearing the static flag and running onCreate again shows that the flag is restored from
		// the preference.
		MyApplication.hasNewMessage = false;
		app.onCreate();
		assertTrue(MyApplication.hasNewMessage);

		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		tip = again.get().findViewById(R.id.content_message_tip);
		dot = tab(again.get(), R.id.content_msg_rb, R.id.message_imageview_hongdian);
		assertTrue(shown(tip) && shown(dot));
		// Opening system messages clears the flag; the dots go out only when the activity comes
		// back through restart and resume.
		find(again.get(), R.id.message_layout_sys_msg).performClick();
		assertEquals(MessageListActivity.class.getName(), next(again.get()).getComponent().getClassName());
		assertFalse(MyApplication.hasNewMessage);
		again.pause().stop().restart().resume();
		assertFalse(shown(tip) || shown(dot));
	}

	@Test
	public void pushToggleInMineStopsAndResumesPush() throws Exception {
		// Push is resumed first so the toggle starts checked, whatever earlier tests did.
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		MainActivity main = start(MainActivity.class, null);
		ToggleButton toggle = (ToggleButton) tab(main, R.id.content_my_rb, R.id.mine_togglebutton);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertTrue(JPushInterface.isPushStopped(main));
		// The defaults passed to getBoolean are the opposite of the expected values, so a missing
		// key fails too.
		assertFalse(SharepreUtil.getInstant(main).getBoolean("isPushMessage", true));
		toggle.performClick();
		assertFalse(JPushInterface.isPushStopped(main));
		assertTrue(SharepreUtil.getInstant(main).getBoolean("isPushMessage", false));
	}

	@Test
	public void settingsOpenAboutChangePasswordAndUpdateToTheInstaller() throws Exception {
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.tv_about_me);
		AboutActivity about = start(AboutActivity.class, next(setting));
		assertEquals(HOST + "twinfo.php", shadowOf((WebView) about.findViewById(R.id.about_us)).getLastLoadedUrl());
		click(setting, R.id.tv_change_pwd);
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
		signIn(newMobile());
		click(setting, R.id.tv_change_pwd);
		assertEquals(ChangPwdeActivity.class.getName(), next(setting).getComponent().getClassName());

		setting = start(SettingActivity.class, null);
		click(setting, R.id.tv_version_update);
		AlertDialog update = waitForAlert("版本更新");
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载新版本", shadowOf(progress).getTitle().toString());
		// from is a final copy for the anonymous class. Each call to next consumes an intent, so
		// the first non-null one is kept in installer.
		final Activity from = setting;
		final Intent[] installer = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (installer[0] = next(from)) != null;
			}
		});
		// The download is saved as push_dig_1.1.apk under MessageConstants.FILE_PATH. The test
		// expects 64 KiB (65536 bytes) and the installer opened on that file.
		File apk = new File(MessageConstants.FILE_PATH, "push_dig_1.1.apk");
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(Uri.fromFile(apk), installer[0].getData());
		assertEquals(64 * 1024, apk.length());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void registInfoOpens() {
		assertFalse(start(RegistInfoActivity.class, null).isFinishing());
	}

	@Test
	public void versionCheckFromSettingsComparesEveryPart() throws Exception {
		// The offered version is 1.1. An installed 1.1 or 2.0 gets the up-to-date toast and no
		// dialog, while 1 counts as older and gets the update dialog.
		for (String version : new String[] { "1.1", "2.0", "1" }) {
			// Resetting toasts and dialogs on each round keeps one round's results from satisfying
			// the next.
			ShadowToast.reset();
			ShadowAlertDialog.reset();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
			click(start(SettingActivity.class, null), R.id.tv_version_update);
			if (version.equals("1")) {
				waitForAlert("版本更新");
			} else {
				waitForToast("当前已经是最新版本！");
				assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
			}
		}
	}

	@Test
	public void slideOncePerDay() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		View slide = tab(main, R.id.content_my_rb, R.id.rl_slide);
		// A seeDate equal to today blocks the slide with a toast and starts nothing; any other
		// date starts SplashActivity.
		String today = StringUtils.strToDate(System.currentTimeMillis() + "");
		SharepreUtil.getInstant(main).edit().putString("seeDate", today).commit();
		slide.performClick();
		assertEquals("您今天已经划过一次了！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(main));
		SharepreUtil.getInstant(main).edit().putString("seeDate", "2000-01-01").commit();
		slide.performClick();
		assertEquals(SplashActivity.class.getName(), next(main).getComponent().getClassName());
	}

	private static Intent itemIntent(MainActivity main, int category, final String script) throws Exception {
		find(main, category).performClick();
		final ListView list = (ListView) find(main, R.id.home_listview);
		// The old category's rows stay until the new answer arrives, so the wait lasts until the
		// first non-header item's linkurl names the script.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Object item = list.getItemAtPosition(list.getHeaderViewsCount());
				return item instanceof BaseBean.NetData && ((BaseBean.NetData) item).linkurl.contains(script);
			}
		});
		// list.getAdapter() here includes the headers, so the header count is the position of the
		// first row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.home_item_layout_all)
				.performClick();
		return next(main);
	}

	private static View find(final Activity activity, final int id) throws Exception {
		// Polls until the view can be found, for views that appear only after the looper has run.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id) != null;
			}
		});
		return activity.findViewById(id);
	}

	private static View tab(MainActivity main, int tab, int id) throws Exception {
		main.findViewById(tab).performClick();
		return find(main, id);
	}

	private static View row(ListView list) {
		// The header count is the position of the first real row in the header-including adapter.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	private static String text(View from, int id) {
		return ((TextView) from.findViewById(id)).getText().toString();
	}

	private static WebView web(InfoActivity info) {
		return (WebView) info.findViewById(R.id.info_webvoew_info);
	}

	private static InfoActivity.WebJs js(InfoActivity info) {
		// The bridge object the page registered under "myobj".
		return (InfoActivity.WebJs) shadowOf(web(info)).getJavascriptInterface("myobj");
	}

	private static void chooseInList(String label) {
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf gives -1 if the label is missing.
		shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(label));
		// Idling runs the work the item click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(ListView list, int action, int y) {
		// A single-pointer event at x=10, with down time 0 and no meta state.
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private static AlertDialog waitForAlert(final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest alert is checked; it must be showing and carry the given title.
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitForHeader(final TextView header, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(header.getText().toString());
			}
		});
	}
}
