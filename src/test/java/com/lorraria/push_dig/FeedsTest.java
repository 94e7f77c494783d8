/*
 * Checks the home and recommend feeds end to end against the backend. It covers the launch guide,
 * the tab-to-page mapping and the update dialog, the category tabs and the banner. It also covers
 * paging with its end and error toasts, late answers that arrive after a tab change or after the
 * page is gone, and collecting items. Each test opens MainActivity on a chosen page through main
 * and waits on the main looper for rows. It inspects them through the wrapped adapter with row,
 * title and like, which build fresh row views instead of reading laid-out ones. Server-side
 * effects are read straight from the backend's scripts with get and backendCount.
 */
package com.lorraria.push_dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorraria.push_dig.activity.InfoActivity;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.activity.ShowItemActivity;
import com.lorraria.push_dig.activity.SplashActivity;
import com.lorraria.push_dig.adapter.HomeListAdapter;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.page.RecommenFragment;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.view.RefreshListView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FeedsTest extends AppTestBase {
	/**
	 * Base URL of the feed scripts; the expected intent extras and item URLs are built on it.
	 */
	private static final String FEED = "http://api.sharebox.example/app/";

	@Test
	public void startGoesThroughTheGuideToMain() throws Exception {
		// Resolves the launcher entry the way the system would, so the manifest's launcher
		// activity is checked, not just SplashActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorraria.push_dig");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = start(SplashActivity.class, launch);
		ViewPager guide = (ViewPager) splash.findViewById(R.id.vp_splash);
		View start = splash.findViewById(R.id.start);
		assertEquals(5, guide.getAdapter().getCount());
		// Pages 1 to 3 keep the start button hidden. Page 0 is tapped next and must start nothing.
		for (int i = 1; i < 4; i++) {
			guide.setCurrentItem(i);
			assertFalse(shown(start));
		}
		guide.getChildAt(0).performClick();
		assertNull(next(splash));
		guide.setCurrentItem(4);
		assertTrue(shown(start));
		start.performClick();
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
		// The guide marks itself seen and stores today's date, formatted by the same
		// StringUtils.strToDate the test uses.
		SharedPreferences prefs = SharepreUtil.getInstant(splash);
		assertTrue(prefs.getBoolean("see", false));
		assertEquals(StringUtils.strToDate(System.currentTimeMillis() + ""), prefs.getString("seeDate", null));
	}

	@Test
	public void tabsSwitchPagesAndNewerVersionIsOffered() throws Exception {
		// main(3) sets MessageConstants.POS to 3, so the pager opens on page 3 with the my tab
		// checked.
		MainActivity main = main(3);
		ViewPager pages = (ViewPager) main.findViewById(R.id.content_vp);
		assertEquals(3, pages.getCurrentItem());
		assertEquals(R.id.content_my_rb, ((RadioGroup) main.findViewById(R.id.content_rg)).getCheckedRadioButtonId());
		int[] tabs = { R.id.content_my_rb, R.id.content_msg_rb, R.id.content_home_rb, R.id.content_recom_rb };
		// The page each tab selects, in the order tapped: my 3, message 2, home 0, recommend 1.
		int[] expected = { 3, 2, 0, 1 };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(expected[i], pages.getCurrentItem());
		}
		final AlertDialog[] update = new AlertDialog[1];
		// The update dialog is found by its title among all shown dialogs rather than taken as the
		// latest one. Its message must name version 1.1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && "版本更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
						update[0] = (AlertDialog) d;
					}
				}
				return update[0] != null;
			}
		});
		assertTrue(update[0].isShowing());
		assertTrue(shadowOf(update[0]).getMessage().toString().contains("1.1"));
	}

	@Test
	public void homeFeedCategoriesBannerMoreAndTop() throws Exception {
		MainActivity main = main(0);
		final RefreshListView list = (RefreshListView) main.findViewById(R.id.home_listview);
		waitForRows(list, 10);
		// Ten rows alone do not mean the banner is in, so the test also waits for the list to
		// carry two headers.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getHeaderViewsCount() == 2;
			}
		});
		// Three banner entries give three pager pages and three dots.
		assertEquals(3, MainActivity.bannerList.size());
		assertEquals(3, MainActivity.viewPager.getAdapter().getCount());
		assertEquals(3, MainActivity.dotLayout.getChildCount());
		MainActivity.viewPager.setCurrentItem(1, false);
		assertEquals(3, MainActivity.imgYuandian.size());
		// Tapping the first banner page opens InfoActivity for read item 14.
		MainActivity.viewPager.getChildAt(0).performClick();
		Intent banner = next(main);
		assertEquals(InfoActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals(FEED + "yuedu.php?id=14", banner.getStringExtra("MessageInfo"));
		assertEquals("14", banner.getStringExtra("SharePid"));

		categories(main, list, R.id.home_textview_read, R.id.home_textview_download, R.id.home_textview_intelligent,
				R.id.home_textview_buy);
		// The buy feed, which is still selected, holds 13 rows: a first page of 10 and a second
		// page of 3, whose first row is row 10.
		more(list);
		waitForRows(list, 13);
		assertEquals("家用多功能料理机限时特惠", title(list, 0));
		assertEquals("旅行双肩包", title(list, 10));
		// A third page has nothing, so the end toast appears while the list keeps its two headers
		// and its scroll position.
		more(list);
		waitForToast("没有更多数据");
		waitFor(() -> list.getHeaderViewsCount() == 2);
		assertTrue(list.getFirstVisiblePosition() > 0);
		// turn_up jumps back to the top; idle gives it 100 ms of looper time to settle before the
		// position is read.
		click(main, R.id.turn_up);
		idle();
		assertEquals(0, list.getFirstVisiblePosition());

		// the read feed answers after the download tab was tapped: only the download feed shows
		synchronized (backend) {
			click(main, R.id.home_textview_read);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Returns once the read feed's answer is queued on the main looper, without running it.
		waitForAnswer();
		synchronized (backend) {
			click(main, R.id.home_textview_download);
			// This idle runs the queued read answer after the download tap. Rows staying at 0
			// shows that answer was dropped, and afterwards only the three download rows appear.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, rows(list));
		}
		waitForRows(list, 3);
		assertEquals("天气预报助手", title(list, 0));
	}

	@Test
	public void recommendFeedCategoriesMoreAndEnd() throws Exception {
		// The recommend page number is static and carries over from earlier tests, so it is reset
		// before the page opens.
		RecommenFragment.page = 0;
		MainActivity main = main(1);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.lv_recom);
		categories(main, list, R.id.tv_read_recom, R.id.tv_down_recom, R.id.tv_intellgent_recom, R.id.tv_buy_recom);
		// The next tggoumai.php request gets status 503. The first more therefore fails with the
		// network error toast, and the second more fetches the same page again.
		backend.answerNext("tggoumai.php", 503, "");
		more(list);
		waitForToast("网络异常");
		more(list);
		// The retried page brings the list to 10 + 3 = 13 rows; row 12 is the last one.
		waitForRows(list, 13);
		assertEquals("厨房刀具五件套", title(list, 12));
		// Past the last page, the recommend feed shows its own end toast and leaves the 13 rows in
		// place.
		more(list);
		waitForToast("每日十条，精彩待续...");
		assertEquals(13, rows(list));

		click(main, R.id.tv_read_recom);
		// The layout pass comes before the read answer is handled, so it throws if the adapter's
		// count changed without notifying the list.
		relayout(list);
		waitForRows(list, 4);
		// A fresh MainActivity on page 1 starts on the buy category again with 10 rows, whatever
		// tab was chosen before.
		list = (RefreshListView) main(1).findViewById(R.id.lv_recom);
		waitForRows(list, 10);
		assertEquals("家用多功能料理机限时特惠", title(list, 0));

		// Counts the entries under the recommend data log tag, so the wait below can spot the one
		// the late answer adds.
		int answers = ShadowLog.getLogsForTag("推荐数据").size();
		backend.answerNext("tggoumai.php", 200, "{\"Result\":1,\"Message\":\"\"}");
		synchronized (backend) { // the answer comes after the page is gone
			// The activity is built and destroyed inside the block, and the wait below then lets
			// the answer be handled after the page is gone. The test passes only if that handling
			// logs and does not throw.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		waitFor(() -> ShadowLog.getLogsForTag("推荐数据").size() > answers);
	}

	@Test
	public void feedRowOpensItemAndLikeCollectsAfterLogin() throws Exception {
		MainActivity main = main(0);
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		waitForRows(list, 10);
		click(main, R.id.home_textview_intelligent);
		waitForRows(list, 3);
		// Row 1 of the intelligent feed is item 22.
		row(list, 1).findViewById(R.id.home_item_layout_all).performClick();
		Intent info = next(main);
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(FEED + "zhineng.php?id=22", info.getStringExtra("MessageInfo"));
		assertEquals(FEED + "zhineng.php?id=22&from=share", info.getStringExtra("LinkInfo"));
		assertEquals("22", info.getStringExtra("SharePid"));
		assertEquals("扫地机器人", info.getStringExtra("ShareName"));
		assertEquals(FEED + "pic/item22.png", info.getStringExtra("pictureUrl"));
		// Before any sign-in, collect is "0" and shoucang carries the count the row shows.
		assertEquals("0", info.getStringExtra("collect"));
		String count = like(list, 1).getText().toString();
		assertEquals(count, info.getStringExtra("shoucang"));

		// While signed out, the like opens LoginActivity instead of collecting.
		like(list, 1).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		int uid = signIn(newMobile());
		like(list, 1).performClick();
		waitForToast("添加收藏成功!");
		// row builds a new view from the adapter's data, so the raised count shows that the item
		// data itself was updated.
		assertEquals(Integer.parseInt(count) + 1 + "", like(list, 1).getText().toString());
		// The backend now lists item 22 among the user's favourites, and its tgintell.php count is
		// one higher as well.
		assertTrue(get(FEED + "shoucang.php?uid=" + uid + "&page=0").contains("\"id\":\"22\""));
		assertEquals(Integer.parseInt(count) + 1 + "", backendCount("tgintell.php", "22"));
	}

	@Test
	public void pictureShowsItemLikesSharesAndOpensInfo() throws Exception {
		// The extras match those a feed row puts on its InfoActivity intent, here for download
		// item 19.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowItemActivity.class)
				.putExtra("collect", "0").putExtra("shoucang", "7").putExtra("SharePid", "19")
				.putExtra("pictureUrl", FEED + "pic/item19.png").putExtra("MessageInfo", FEED + "xiazai.php?id=19")
				.putExtra("LinkInfo", FEED + "xiazai.php?id=19&from=share").putExtra("ShareName", "记账本")
				.putExtra("abstrac", "随手记录每一笔收支").putExtra("yuan", "http://www.api.example/shop/item19.html");
		ShowItemActivity show = start(ShowItemActivity.class, intent);
		final ImageView picture = (ImageView) show.findViewById(R.id.image_item_show);
		// The picture and the iView2 background load asynchronously, so both are awaited before
		// the texts are read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() != null;
			}
		});
		waitFor(() -> show.findViewById(R.id.iView2).getBackground() != null);
		assertEquals("记账本", text(show, R.id.shorttitle_item_show));
		assertEquals("随手记录每一笔收支", text(show, R.id.title_item_show));
		assertEquals("7", text(show, R.id.tv_like));

		click(show, R.id.item_show_share);
		// Sharing while signed out only shows a toast and opens no dialog.
		waitForToast("请先登录!");
		signIn(newMobile());
		// With a user signed in, the like toggles the count from 7 to 8 and back to 7.
		click(show, R.id.lv_like);
		waitForText(show, R.id.tv_like, "8");
		click(show, R.id.lv_like);
		waitForText(show, R.id.tv_like, "7");

		click(show, R.id.item_show_share);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		// The share list offers the code, the link and a third platform entry, in that order.
		CharSequence[] entries = shadowOf(share).getItems();
		assertEquals(show.getString(R.string.share_code), entries[0]);
		assertEquals(show.getString(R.string.share_link), entries[1]);
		assertEquals("Wechat", entries[2]);

		// Tapping the picture opens the item page from MessageInfo.
		picture.performClick();
		Intent info = next(show);
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(FEED + "xiazai.php?id=19", info.getStringExtra("MessageInfo"));
		assertEquals("19", info.getStringExtra("SharePid"));
	}

	@Test
	public void pagingReplacesAppendsAndStepsBackAtTheEnd() throws Exception {
		MainActivity main = main(0);
		RefreshListView list = (RefreshListView) main.findViewById(R.id.home_listview);
		waitForRows(list, 10);
		more(list);
		waitForRows(list, 13);
		more(list);
		waitForToast("没有更多数据");
		// Reset clears the last toast; otherwise the identical end toast already present would
		// satisfy the next wait at once.
		ShadowToast.reset();
		more(list);
		waitForToast("没有更多数据");
		// After the empty page the page number steps back, so the next more asks for page 2 again
		// rather than page 3.
		assertTrue(lastRequest("urlString").endsWith("tgbuy.php?uid=-1&page=2"));
		assertEquals(13, rows(list));
		// The banner request fails during this refresh, yet the rows must still reload.
		backend.answerNext("lunbotu.php", 503, "");
		// refresh is called directly, with mCurrentState set to 1, instead of through a pull
		// gesture.
		list.mCurrentState = 1;
		list.refresh();
		// The refresh asks for page 0 and replaces the 13 rows with the first 10.
		assertTrue(lastRequest("urlString").endsWith("page=0"));
		waitForRows(list, 10);
		assertEquals("家用多功能料理机限时特惠", title(list, 0));

		click(main, R.id.home_textview_read);
		// As in the recommend test, this layout pass throws if the read rows arrive without
		// notifying the list.
		relayout(list);
		waitForRows(list, 4);
	}

	@Test
	public void collectToggleCountsAndRefusal() throws Exception {
		MainActivity main = main(0);
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		waitForRows(list, 10);
		// The user is signed in before the first tap, so the like collects at once.
		int uid = signIn(newMobile());
		String count = like(list, 2).getText().toString();
		like(list, 2).performClick();
		waitForToast("添加收藏成功!");
		assertEquals(Integer.parseInt(count) + 1 + "", like(list, 2).getText().toString());
		like(list, 2).performClick();
		waitForToast("取消收藏成功!");
		assertEquals(count, like(list, 2).getText().toString());
		// Row 2 is item 3. After adding and removing it, the backend's count for it is back where
		// it started.
		assertEquals(count, backendCount("tgbuy.php", "3"));
		assertFalse(get(FEED + "shoucang.php?uid=" + uid + "&page=0").contains("\"id\":\"3\""));

		// Builds an adapter over a single item, id 999, that the backend does not know, to see a
		// refused collect.
		List<BaseBean.NetData> unknown = new Gson().fromJson(
				"{\"data\":[{\"id\":\"999\",\"shoucang\":\"5\",\"collect\":\"0\"}]}", BaseBean.class).data;
		HomeListAdapter adapter = new HomeListAdapter(unknown, main);
		adapter.getView(0, null, list).findViewById(R.id.tv_like).performClick();
		waitForToast("添加收藏失败!去请稍候重试!");
		// When the collect is refused, the item's count stays at "5".
		assertEquals("5", unknown.get(0).shoucang);
	}

	/** Taps the read, download, intelligent and buy tabs in turn; each shows its own feed. */
	private static void categories(MainActivity main, ListView list, int... tabs) throws Exception {
		// Row counts and first titles for each tab, in the order read, download, intelligent, buy.
		// Passing more than four tabs would run past these arrays.
		int[] rows = { 4, 3, 3, 10 };
		String[] first = { "每天十分钟，养成阅读好习惯", "天气预报助手", "智能插座", "家用多功能料理机限时特惠" };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			waitForRows(list, rows[i]);
			assertEquals(first[i], title(list, 0));
		}
	}

	private MainActivity main(int page) throws Exception {
		// POS must be set before the activity is built, because it picks the page the pager opens
		// on.
		MessageConstants.POS = page;
		return start(MainActivity.class, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A layout pass before the answer comes, as a resize brings; it throws if the list missed a change. */
	private static void relayout(ListView list) {
		// Shrinking the bottom by one pixel changes the bounds, so the list really lays out its
		// children. ListView throws IllegalStateException there if its adapter count changed
		// without a notification.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
	}

	/** Waits, without running it, until an answer is waiting on the main looper. */
	private static void waitForAnswer() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// isIdle stays true while nothing is queued, so the loop sleeps until the app's answer is
		// posted and leaves it unrun.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's rows, so headers and footers never count.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		// Returns a new row view on each call, built from the current data rather than read off
		// the screen.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static String title(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.tv_content_item)).getText().toString();
	}

	private static TextView like(ListView list, int i) {
		return (TextView) row(list, i).findViewById(R.id.tv_like);
	}

	private static String lastRequest(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns the newest entry under the tag; it fails if nothing was logged under that tag.
		return logs.get(logs.size() - 1).msg;
	}

	private static String backendCount(String script, String id) throws Exception {
		// Takes the shoucang value of the object with that id from page 0; [^}]* keeps the match
		// inside that one object. For example, {"id":"3","shoucang":"12"} gives "12". If there is
		// no such id, the whole body comes back unchanged.
		return get(FEED + script + "?page=0").replaceAll("(?s).*\"id\":\"" + id + "\"[^}]*\"shoucang\":\"(\\d+)\".*", "$1");
	}

}
