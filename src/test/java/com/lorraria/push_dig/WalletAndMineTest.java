package com.lorraria.push_dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorraria.push_dig.activity.CollectActivity;
import com.lorraria.push_dig.activity.ExchangeActivity;
import com.lorraria.push_dig.activity.ExchangeRecordActivity;
import com.lorraria.push_dig.activity.ImageInfo;
import com.lorraria.push_dig.activity.IncomeActivity;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.activity.MyWalletActivity;
import com.lorraria.push_dig.activity.PersonFileActivity;
import com.lorraria.push_dig.activity.SearchActivity;
import com.lorraria.push_dig.activity.SettingActivity;
import com.lorraria.push_dig.activity.Txactivity;
import com.lorraria.push_dig.activity.WithdrawActivity;
import com.lorraria.push_dig.activity.ZfbActivity;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SavaCacheUtil;
import com.lorraria.push_dig.view.RefreshListView;
import com.lorraria.push_dig.view.SelectPicPopupWindow;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class WalletAndMineTest extends AppTestBase {
	private static final String APP = "http://api.service.example/app/";

	@Test
	public void mineShowsLoginPromptThenCachedAndFreshUserAndOpensEntries() throws Exception {
		MainActivity main = mine();
		assertTrue(shown(main.findViewById(R.id.login_mine)));
		for (int entry : new int[] { R.id.login_mine, R.id.iv_photo_mine, R.id.rl_person, R.id.rl_wallet, R.id.rl_detail, R.id.rl_collect }) {
			click(main, entry);
			assertOpened(LoginActivity.class, next(main));
		}

		int uid = signIn(newMobile());
		SavaCacheUtil.saveCache(RuntimeEnvironment.getApplication(), "http://api.app.example/api/user.php?uid=" + uid,
				"{\"Result\":0,\"data\":{\"id\":" + uid + ",\"sex\":1,\"cnname\":\"旧昵称\",\"avatar\":\"\",\"bkimage\":\"\"}}");
		main = mine();
		final TextView nick = (TextView) main.findViewById(R.id.tv_nick_mine);
		assertEquals("旧昵称", nick.getText().toString());
		assertEquals("女", text(main, R.id.tv_sex_mine));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nick.getText().toString().startsWith("用户TW");
			}
		});
		assertEquals("推挖ID：" + uid, text(main, R.id.tv_wjid_mine));
		assertEquals("男", text(main, R.id.tv_sex_mine));
		assertFalse(shown(main.findViewById(R.id.login_mine)));
		click(main, R.id.rl_person);
		Intent person = next(main);
		assertOpened(PersonFileActivity.class, person);
		assertTrue(person.hasExtra("people"));
		Class<?>[] screens = { MyWalletActivity.class, IncomeActivity.class, CollectActivity.class, SettingActivity.class };
		int[] entries = { R.id.rl_wallet, R.id.rl_detail, R.id.rl_collect, R.id.rl_setting };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertOpened(screens[i], next(main));
		}

		int answers = ShadowLog.getLogsForTag("用户信息json").size();
		synchronized (backend) { // the user answer comes after the page is gone
			MessageConstants.POS = 3;
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		waitFor(() -> ShadowLog.getLogsForTag("用户信息json").size() > answers);
	}

	@Test
	public void minePicturePickedCroppedAndUploaded() throws Exception {
		final int uid = signIn(newMobile());
		MainActivity main = mine();
		click(main, R.id.iv_bj_mine);
		SelectPicPopupWindow pop = start(SelectPicPopupWindow.class, next(main));
		click(pop, R.id.btn_pick_photo);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertTrue(pop.isFinishing());

		pop = start(SelectPicPopupWindow.class, null);
		click(pop, R.id.btn_take_photo);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get("http://api.app.example/api/user.php?uid=" + uid).matches(".*\"bkimage\":\"http[^\"]*\\.png\".*");
			}
		});
	}

	@Test
	public void walletShowsBalanceTurnsGoodsAndOpensExchangeRecordsAndWithdraw() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "tgnum.php?uid=" + uid + "&pid=3");
		MainActivity main = mine();
		waitForText(main, R.id.tv_wjid_mine, "推挖ID：" + uid);
		click(main, R.id.rl_wallet);
		MyWalletActivity wallet = start(MyWalletActivity.class, next(main));
		waitForText(wallet, R.id.tv_sum_wallet, "2.00");
		final ViewPager goods = (ViewPager) wallet.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getAdapter() != null && goods.getChildCount() > 0;
			}
		});
		final int first = goods.getCurrentItem();
		waitFor(() -> goods.getCurrentItem() == first + 1);
		long moved = System.currentTimeMillis();
		waitFor(() -> goods.getCurrentItem() == first + 2);
		assertTrue(System.currentTimeMillis() - moved < 3000);
		for (int i = 0; i < goods.getChildCount(); i++) {
			if ("1".equals(((ImageInfo) goods.getChildAt(i).getTag()).getGid())) {
				goods.getChildAt(i).performClick();
			}
		}
		Intent exchange = next(wallet);
		assertOpened(ExchangeActivity.class, exchange);
		assertEquals("1", exchange.getStringExtra("gid"));
		WebView page = (WebView) start(ExchangeActivity.class, exchange).findViewById(R.id.exchange_webview_info);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/exchange.php?gid=1&uid=" + uid));
		get(url);
		assertTrue(get(APP + "ex_record.php?uid=" + uid).contains("\"good_id\":\"1\""));
		assertTrue(get(APP + "wallet.php?uid=" + uid).contains("\"jine\":\"1.00\""));

		click(wallet, R.id.bt_jl);
		ExchangeRecordActivity records = start(ExchangeRecordActivity.class, next(wallet));
		ListView rows = (ListView) records.findViewById(R.id.lv_income);
		waitForRows(rows, 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1.00贡献值", ((TextView) row.findViewById(R.id.exchange_record_exvalue)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.exchange_record_time)).getText().toString()
				.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		click(wallet, R.id.bt_tx);
		assertOpened(WithdrawActivity.class, next(wallet));
	}

	@Test
	public void withdrawAfterBindingAlipay() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "tgnum.php?uid=" + uid + "&pid=3");
		WithdrawActivity withdraw = start(WithdrawActivity.class, null);
		waitForToast("支付宝账号错误，请重新绑定支付宝!");
		click(withdraw, R.id.withdraw_layout_zfb);
		ZfbActivity zfb = start(ZfbActivity.class, next(withdraw));
		type(zfb, R.id.et_name_tx, "张三");
		type(zfb, R.id.et_zhifubao_tx, "zs@example.com");
		backend.answerNext("zfbupload.php", 200, ERROR_PAGE);
		click(zfb, R.id.bt_success_next);
		waitForToast("网络异常!");
		assertFalse(zfb.isFinishing());
		click(zfb, R.id.bt_success_next);
		waitForToast("已成功绑定支付宝账号!");
		Intent back = next(zfb);
		assertOpened(WithdrawActivity.class, back);
		assertTrue(zfb.isFinishing());

		withdraw = start(WithdrawActivity.class, back);
		waitForText(withdraw, R.id.withdraw_textview_yue, "2.00");
		assertEquals("支付宝账号:zs@example.com", text(withdraw, R.id.withdraw_textview_zfb));
		type(withdraw, R.id.withdraw_edittext_count, "0.5");
		click(withdraw, R.id.withdraw_button_tx);
		waitForToast("提现成功!");
		assertTrue(withdraw.isFinishing());
		assertTrue(get(APP + "wallet.php?uid=" + uid).contains("\"jine\":\"1.50\""));
	}

	@Test
	public void withdrawAmountChecks() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "tgnum.php?uid=" + uid + "&pid=3");
		get(APP + "zfbupload.php?uid=" + uid + "&name=Li&zfb=li@example.com");
		backend.answerNext("yetxzs.php", 503, "");
		WithdrawActivity early = start(WithdrawActivity.class, null);
		waitForToast("网络异常,请稍后再试");
		type(early, R.id.withdraw_edittext_count, "1");
		click(early, R.id.withdraw_button_tx);
		assertEquals("网络数据错误,请稍后再试", ShadowToast.getTextOfLatestToast());

		WithdrawActivity withdraw = start(WithdrawActivity.class, null);
		waitForText(withdraw, R.id.withdraw_textview_yue, "2.00");
		Object dialog = ShadowDialog.getLatestDialog();
		String[][] cases = { { "", "金额不能为空!" }, { "1.5元", "金额格式不正确,请重新输入!" }, { "1.234", "单位精确到“分”" },
				{ "0", "提现金额最少为1分" }, { "2.01", "您的余额不足,请检查提现金额！" } };
		for (String[] c : cases) {
			type(withdraw, R.id.withdraw_edittext_count, c[0]);
			click(withdraw, R.id.withdraw_button_tx);
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			if (c[0].equals("1.234")) {
				assertEquals("1.23", text(withdraw, R.id.withdraw_edittext_count));
			}
		}
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withdrawRefusedByBackendWithoutAccountOrOverBalance() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "tgnum.php?uid=" + uid + "&pid=3");
		WithdrawActivity withdraw = start(WithdrawActivity.class, null);
		waitForToast("支付宝账号错误，请重新绑定支付宝!");
		type(withdraw, R.id.withdraw_edittext_count, "1");
		click(withdraw, R.id.withdraw_button_tx);
		waitForToast("请先绑定支付宝账号");

		get(APP + "zfbupload.php?uid=" + uid + "&name=Li&zfb=li@example.com");
		withdraw = start(WithdrawActivity.class, null);
		waitForText(withdraw, R.id.withdraw_textview_yue, "2.00");
		get(APP + "cti.php?uid=" + uid + "&tao=li@example.com&qian=1.5");
		type(withdraw, R.id.withdraw_edittext_count, "1");
		click(withdraw, R.id.withdraw_button_tx);
		waitForToast("余额不足");
		assertFalse(withdraw.isFinishing());
		assertTrue(get(APP + "wallet.php?uid=" + uid).contains("\"jine\":\"0.50\""));
	}

	@Test
	public void oldWithdrawFormChecksAndTakesFromBalance() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "tgnum.php?uid=" + uid + "&pid=3");
		Txactivity form = start(Txactivity.class, null);
		click(form, R.id.bt_success_tx);
		assertEquals("请填完数据", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_name_tx, "王五");
		type(form, R.id.et_phone_tx, "1234567");
		type(form, R.id.et_zhifubao_tx, "ww@example.com");
		type(form, R.id.et_money_tx, "3");
		click(form, R.id.bt_success_tx);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_phone_tx, "13912345678");
		click(form, R.id.bt_success_tx);
		waitForToast("余额不足");
		assertFalse(form.isFinishing());
		type(form, R.id.et_money_tx, "0.5");
		click(form, R.id.bt_success_tx);
		waitForToast("提取成功,1-7天到账!");
		assertTrue(form.isFinishing());
		assertTrue(get(APP + "wallet.php?uid=" + uid).contains("\"jine\":\"1.50\""));
	}

	@Test
	public void incomeDayWeekMonthEachLoadTheirRows() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "tgnum.php?uid=" + uid + "&pid=3");
		IncomeActivity income = start(IncomeActivity.class, null);
		ListView rows = (ListView) income.findViewById(R.id.lv_income);
		waitForRows(rows, 1);
		int[] tabs = { R.id.income_week, R.id.income_month, R.id.income_day };
		String[] pids = { "14", "8", "22" };
		for (int i = 0; i < tabs.length; i++) {
			get(APP + "tgnum.php?uid=" + uid + "&pid=" + pids[i]);
			click(income, tabs[i]);
			waitForRows(rows, i + 2);
		}
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("+2.00", ((TextView) row.findViewById(R.id.money_income)).getText().toString());
		assertEquals("分享《扫地机器人》", ((TextView) row.findViewById(R.id.conten_income)).getText().toString());
	}

	@Test
	public void collectionsListedAndUncollectingRemovesTheRow() throws Exception {
		int uid = signIn(newMobile());
		get(APP + "usertuijian.php?uid=" + uid + "&id=5&collect=1");
		get(APP + "usertuijian.php?uid=" + uid + "&id=15&collect=1");
		CollectActivity collect = start(CollectActivity.class, null);
		ListView rows = (ListView) collect.findViewById(R.id.collect_listview);
		waitForRows(rows, 2);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("儿童益智积木套装", ((TextView) row.findViewById(R.id.tv_content_item)).getText().toString());
		row.findViewById(R.id.tv_like).performClick();
		waitForRows(rows, 1);
		String left = get(APP + "shoucang.php?uid=" + uid);
		assertFalse(left.contains("\"id\":\"5\""));
		assertTrue(left.contains("\"id\":\"15\""));

		for (int id = 1; id <= 11; id++) {
			get(APP + "usertuijian.php?uid=" + uid + "&id=" + id + "&collect=1");
		}
		RefreshListView pages = (RefreshListView) start(CollectActivity.class, null).findViewById(R.id.collect_listview);
		waitForRows(pages, 10);
		backend.answerNext("shoucang.php", 503, "");
		more(pages);
		waitForToast("网络异常");
		more(pages);
		waitForRows(pages, 12);
	}

	@Test
	public void searchKeepsFiveHistoryRowsFillsClearsAndFinds() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
				.putString("history", "耳机,料理机,跑鞋,台灯,背包,").commit();
		SearchActivity search = start(SearchActivity.class, null);
		EditText box = (EditText) search.findViewById(R.id.search_auto_textview);
		ListView results = (ListView) search.findViewById(R.id.search_listview);
		ListView history = (ListView) search.findViewById(R.id.search_history_list);
		shadowOf(search).setCurrentFocus(box);
		box.setText("蓝牙");
		click(search, R.id.search_imgbtn);
		waitForRows(results, 1);
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(shown(search.findViewById(R.id.search_history_layout)));
		assertEquals(5, history.getAdapter().getCount());
		assertEquals("蓝牙", history.getAdapter().getItem(0));
		history.performItemClick(null, 2, 0);
		assertEquals("料理机", box.getText().toString());

		final List<String> events = new ArrayList<String>();
		search.registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass()
				.getClassLoader(), new Class<?>[] { ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					events.add(method.getName());
					return null;
				}));
		click(search, R.id.search_history_clear);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("暂时没有搜索记录", history.getAdapter().getItem(0));
		assertEquals(new ArrayList<String>(), events);
		box.setText("T恤&短袖");
		click(search, R.id.search_imgbtn);
		waitForToast("没有数据");
		waitForRows(results, 0);
	}

	private static MainActivity mine() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.content_my_rb);
		return main;
	}

	private static void assertOpened(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
