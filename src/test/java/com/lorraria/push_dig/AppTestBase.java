/*
 * Shared base for the app tests. It starts one backend for the whole run and routes the app's HTTP
 * through it, and it resets the static app state that each test reads. Its helpers poll the main
 * looper until the app's asynchronous answers have been handled. Tests drive views with click,
 * type and text, follow started activities with next and start, and create signed-in users with
 * signIn and newMobile.
 */
package com.lorraria.push_dig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.view.RefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in once on a loopback port and points the app at it through the proxy
 * setting; helpers wait on the main looper, where the app's answers arrive.
 */
@RunWith(PushDigTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so it lasts across test classes in one JVM; the first startBackend creates it and
	 * nothing replaces it.
	 */
	protected static Backend backend;
	/** What a failing PHP script sends with status 200. */
	protected static final String ERROR_PAGE = "<b>Fatal error</b>";
	/**
	 * Counter behind newMobile; because it is static, numbers stay unique across every test in the
	 * run.
	 */
	private static int mobiles = 0;

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = new Backend(0);
			// Plain HTTP through HttpURLConnection honours these proxy properties, so every
			// request reaches the backend's port whatever host it names. The port is read back
			// from backend.port() rather than fixed.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", backend.port() + "");
		}
		// Static fields outlive a test. POS picks the page MainActivity opens on, and
		// FeedsTest.main overrides it. UID -1 is the signed-out user, which appears as uid=-1 in
		// request URLs.
		MessageConstants.POS = 1;
		MessageConstants.UID = -1;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The looper is idled before each check, so the condition is always tested at least once.
		// The timeout assertion runs only after a failed check.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Subtracts headers and footers from the adapter count; for example, 2 headers, 10
				// rows and 1 footer give 13 - 2 - 1 = 10.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/** Scrolls to the last row and stops there, which loads the next page. */
	public static void more(RefreshListView list) {
		list.setSelection(list.getCount() - 1);
		// Advancing 100 ms of looper time lets the selection take effect before the idle scroll
		// state is reported by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Intent next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once, and null means nothing more was started.
		return shadowOf(from).getNextStartedActivity();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A mobile number no earlier test has used. */
	public static String newMobile() {
		// For example, the first call gives "13800000001"; after 9999 calls the number grows by a
		// digit.
		return "1380000" + String.format("%04d", ++mobiles);
	}

	/** Reads a backend script as the app would, through the proxy. */
	public static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// HttpURLConnection throws from getInputStream on 4xx and 5xx statuses, so those bodies
		// are read from the error stream instead.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter makes the whole stream a single token; an empty body has no token,
		// which gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** Registers a new user at the backend and signs the app in as that user, as LoginActivity does. */
	public static int signIn(String mobile) throws Exception {
		// The cookie from the code request is sent with the registration so both requests belong
		// to one session; the code itself comes from backend.code.
		String cookie = post("http://api.app.example/api/yzm.php", "mobile=" + mobile, null);
		post("http://api.app.example/api/reg.php", "mobile=" + mobile + "&yzm=" + backend.code(mobile)
				+ "&password=secret1", cookie);
		String login = post("http://api.service.example/app/logo.php", "mobile=" + mobile + "&password=secret1", null);
		// Pulls the digits after "id": out of the login body. If the body has none, replaceAll
		// returns it whole and parseInt throws.
		int id = Integer.parseInt(login.replaceAll("(?s).*\"id\":(\\d+).*", "$1"));
		SharepreUtil.getInstant(RuntimeEnvironment.getApplication()).edit().putInt("id", id).commit();
		MessageConstants.UID = id;
		return id;
	}

	/** POSTs a form; returns the session cookie it sets, else the body. */
	private static String post(String url, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes HttpURLConnection send the request as a POST.
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading a header sends the request, after the form body has been written, and reads the
		// response head.
		String set = c.getHeaderField("Set-Cookie");
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		// Keeps only the name=value part before the first ';', ready to send back as a Cookie
		// header; for example, "sid=abc; path=/" gives "sid=abc".
		return set != null ? set.split(";")[0] : body;
	}

	public static boolean shown(View v) {
		// INVISIBLE and GONE both count as not shown.
		return v.getVisibility() == View.VISIBLE;
	}
}
