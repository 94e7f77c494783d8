/*
 * Hosts a ContentFragment, checks for updates on create, and runs a banner pager whose state is
 * kept in static fields so other code can call initScrollPhotos and refresh without an instance.
 * initScrollPhotos inflates the banner header, sizes the pager, attaches the page listener and
 * calls refresh. refresh rebuilds urlList from bannerList, installs a new adapter and redraws the
 * dot row. While the activity is resumed, a Timer posts message 0 every 5000 ms and mHandler moves
 * the pager one page on, wrapping to 0. On destroy the hasNewMessage flag is written to shared
 * preferences.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.adapter.MyBannerAdapter;
import com.lorraria.push_dig.application.MyApplication;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.fragment.ContentFragment;
import com.lorraria.push_dig.utils.CheakUpdataUtil;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity  {

	/**
	 * refresh reads this list to rebuild urlList; nothing in this class adds to it.
	 */
	public static List<BaseBean.NetData> bannerList = new ArrayList<BaseBean.NetData>();
	/**
	 * Holds one picture URL per banner, in bannerList order. Its size is both the page count used
	 * for wrapping and the number of dots.
	 */
	public static List<String> urlList = new ArrayList<String>();
	public static MyBannerAdapter myBannerAdapter;
	public static List<ImageView> imgYuandian = new ArrayList<ImageView>();  //装点的容器

	public static LinearLayout dotLayout;
	public static MyOnPageChangeListener listener;

	/**
	 * Set in onCreate. The static methods below use it to inflate views, reach the window manager
	 * and create dots, so they need onCreate to have run first.
	 */
	private static Context context;
	public static MyViewPager viewPager;

	//定时器，用来轮播图片
	Timer timer;
	TimerTask task;
	/**
	 * Used both as the delay before the first tick and as the period between ticks, in
	 * milliseconds.
	 */
	private static long changeTime = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i("HomeFragment", "MainActivity-->onCreate!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitity_content);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// replace puts a new ContentFragment, tagged "content", into the container and removes any
		// fragment already there.
		trans.replace(R.id.centent, new ContentFragment(), "content");
		trans.commit();

		context = this;
		cheakUpdate();
	}

	private void cheakUpdate() {
		CheakUpdataUtil cheakUtil=new CheakUpdataUtil(context,false);
		cheakUtil.cheak();
	}

	@Override
	protected void onDestroy() {
		Log.i("HomeFragment", "MainActivity-->挂了！");
		// Copies MyApplication.hasNewMessage into preferences so the flag outlives the activity;
		// commit writes synchronously.
		SharepreUtil.getInstant(context).edit()
				.putBoolean("hasNewMessage", MyApplication.hasNewMessage)
				.commit();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Log.i("HomeFragment", "MainActivity-->onStart!");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("HomeFragment", "MainActivity-->onStop!");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i("HomeFragment", "MainActivity-->onRestart!");
		super.onRestart();
	}

	@Override
	protected void onResumeFragments() {
		Log.i("HomeFragment", "MainActivity-->onResumeFragments!");
		super.onResumeFragments();
	}

	/**
	 * Built on the main thread, so ticks sent from the Timer thread are handled where the pager
	 * may be changed. With 3 URLs, page 2 goes to (2 + 1) % 3 = 0. The size check avoids a modulo
	 * by zero when there are no banners.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					Log.i("viewPager.getCurrentItem", viewPager.getCurrentItem() + "");
					if (urlList.size()!=0) {
						viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urlList.size(), true);
					}
					break;
			}
		}
	};

	/**
	 * Returns the header view; the caller adds it to its own layout. viewPager and dotLayout are
	 * replaced on every call.
	 */
	public static View initScrollPhotos() {

		View header = LayoutInflater.from(context).inflate(R.layout.banner_header, null);	//头View

		viewPager = (MyViewPager) header.findViewById(R.id.home_banner_viewpager);

		dotLayout = (LinearLayout) header.findViewById(R.id.img_yuan_dian);		//点点容器。

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = ((Activity) context).getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);

		int widthPixels = dm.widthPixels;
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// Keeps the banner at 15/16 of the screen width. For 1080 px, 16200 / 16 gives 1012 after
		// integer division.
		params.height = (widthPixels * 15) / 16;
		viewPager.setLayoutParams(params);

		listener = new MyOnPageChangeListener();
		viewPager.setOnPageChangeListener(listener);

		// refresh needs viewPager and dotLayout, so it runs only after both have been looked up.
		MainActivity.refresh();

		return header;
	}

	static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		public static final int SCROLL_STATE_IDLE = 0;  //静止
		public static final int SCROLL_STATE_DRAGGING = 1; //拖拽的时候
		public static final int SCROLL_STATE_SETTLING = 2; //惯性滚动

		public void onPageScrollStateChanged(int state) {	//在滑动之后，切换图片之前触发。
			switch(state){
				case SCROLL_STATE_IDLE:

					//潜水，图片循环轮播的时候
					break;

				case SCROLL_STATE_DRAGGING:
					//触摸滑动的时候

					break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Rebuilds the whole dot row with the dot for the current page highlighted.
			setGalleryIndex(dotLayout,viewPager.getCurrentItem());
			Log.i("viewPagerPosition",	position+"");
		}
	}

	/**
	 * When bannerList is empty, urlList ends up empty and the old adapter and dots are left in
	 * place. The timer handler then does nothing.
	 */
	public static void refresh(){
		urlList.clear();
		if(bannerList.size()!=0){
			for(BaseBean.NetData nd : bannerList){
				urlList.add(nd.picurl);
			}
			Log.i("MainActivity.urlList.size", urlList.size() + "");
			myBannerAdapter = new MyBannerAdapter(urlList, context);
			viewPager.setAdapter(myBannerAdapter);

			// Marks the first dot to match the page the new adapter shows first.
			setGalleryIndex(dotLayout,0);
		}
	}

	/**
	 * Recreates every dot instead of recolouring them. With 4 URLs and index 1, the dots are
	 * img_dian2, img_dian1, img_dian2, img_dian2. Returns null when there are no URLs and leaves
	 * the existing dots untouched.
	 */
	private static List<ImageView> setGalleryIndex(LinearLayout viewgroup, int selectedIndex) {
		int pointCount = 0;
		if (urlList == null) {
			pointCount = 0;
		} else {
			pointCount = urlList.size();
		}
		if (pointCount != 0) {											//如果图片List的count不为0，就开始整点点。。
			//如果有了，先移除所有的点点
			viewgroup.removeAllViews();
			imgYuandian.clear();
			for (int i = 0; i < pointCount; i++) {
				ImageView newimage = new ImageView(context);
				newimage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				newimage.setPadding(5, 0, 5, 0);
				if (i == selectedIndex) {
					newimage.setImageResource(R.drawable.img_dian1);
				} else {
					newimage.setImageResource(R.drawable.img_dian2);
				}
				imgYuandian.add(newimage);
				viewgroup.addView(newimage);
			}
			return imgYuandian;
		} else {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTask();
	}

	/**
	 * 开启定时轮播
	 */
	private void startTask() {
		// A new Timer is built on every resume because a cancelled Timer cannot schedule tasks
		// again.
		timer = new Timer();
		task = new TimerTask() {

			public void run() {
				// 要做的事情
				Message message = new Message();
				message.what = 0;
				// The TimerTask runs on the Timer's own thread, so it only posts a message and
				// lets mHandler touch the pager.
				mHandler.sendMessage(message);
			}
		};
		timer.schedule(task, changeTime, changeTime); // 设置自动轮播的时间
	}

	/**
	 * 停止定时轮播
	 */
	private void stopTask() {
		// Stops future ticks. A message already sent may still be handled after the pause.
		timer.cancel();

	}


}
