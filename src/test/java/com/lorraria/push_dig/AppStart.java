/*
 * Drives the app from launch the way a user would, starting at the splash guide and running
 * against the backend, and prints what the main screen shows instead of asserting it. It moves the
 * guide to its last page, taps start and opens MainActivity from the intent the splash started. It
 * then waits on the main looper until both the recommend and home feeds have answered. Finally it
 * prints the tab labels, with the checked one in brackets, and up to four rows of each feed.
 */
package com.lorraria.push_dig;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.activity.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: `mvn -q test -Dtest=AppStart` starts the backend stand-in, runs the app from its
 * launcher and prints what the screen shows.
 */
public class AppStart extends AppTestBase {
	@Test
	public void run() throws Exception {
		System.out.println("backend on 127.0.0.1:" + backend.port());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		((ViewPager) splash.findViewById(R.id.vp_splash)).setCurrentItem(4);
		click(splash, R.id.start);
		final MainActivity main = start(MainActivity.class, next(splash));
		final ListView recom = (ListView) main.findViewById(R.id.lv_recom);
		final ListView home = (ListView) main.findViewById(R.id.home_listview);
		// The recommend list is checked by its laid-out children because print reads rows with
		// getChildAt, which sees only views that already exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recom.getChildCount() > 1 && home.getCount() > 2;
			}
		});
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.content_rg);
		StringBuilder labels = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			// For example, two tabs A and B with B checked print "tabs: A [B]".
			labels.append(tab.isChecked() ? " [" + tab.getText() + "]" : " " + tab.getText());
		}
		System.out.println(labels);
		print("recommend", recom);
		print("home", home);
	}

	private static void print(String name, ListView list) {
		System.out.println(name + " feed:");
		// Reads at most the first four laid-out children. Header and footer views have no
		// tv_content_item, so their title is null and they are skipped below.
		for (int i = 0; i < list.getChildCount() && i < 4; i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_content_item);
			TextView reward = (TextView) list.getChildAt(i).findViewById(R.id.num_content_item);
			if (title != null) {
				System.out.println("  " + title.getText() + "  (" + reward.getText() + ")");
			}
		}
	}
}
