/*
 * Shows five full-screen guide images in a ViewPager and moves on to MainActivity only when a tap
 * arrives while the last page is selected. onPageSelected stores the current page in pos and shows
 * the start button only on the last page. The page images, the pager and the start button all
 * share one click handler. Leaving stores a "see" flag and a formatted time in shared preferences,
 * then finishes so back does not return here.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class SplashActivity extends Activity implements View.OnClickListener {

	/**
	 * Order is page order. The literal 4 in onPageSelected and onClick is the index of the last of
	 * these five, so changing the count means changing those checks.
	 */
	private int[] imageId = new int[] { R.drawable.guideimages1,
			R.drawable.guideimages2, R.drawable.guideimages3,
			R.drawable.guideimages4, R.drawable.guideimages5 };
	/**
	 * Starts at 0 because the pager opens on the first page; only onPageSelected updates it.
	 */
	private int pos = 0;
	private ViewPager vp;
	private Myadapter adapter;
	private List<ImageView> pageViews;
	private ImageView startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		SharepreUtil.getInstant(this).getBoolean("see", false);

		setContentView(R.layout.activity_splash);
		// The adapter reads pageViews only when queried, so the list just has to be filled before
		// setAdapter is called.
		adapter = new Myadapter();
		initView();
		startButton.setOnClickListener(this);
		pageViews = new ArrayList<ImageView>();
		for (int i = 0; i < imageId.length; i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(imageId[i]);
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setOnClickListener(this);
			pageViews.add(img);
		}
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 4) {
					startButton.setVisibility(View.VISIBLE);
				} else {
					startButton.setVisibility(View.INVISIBLE);
				}
				pos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 获取view
	 */
	public void initView() {
		vp = (ViewPager) this.findViewById(R.id.vp_splash);
		startButton = (ImageView) this.findViewById(R.id.start);
		vp.setOnClickListener(this);
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		// Taps on earlier pages do nothing.
		if (pos == 4) {
			goMain();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 进入主页
	 */
	private void goMain() {
		// 记录查看引导页的时间
		String date = StringUtils.strToDate(System.currentTimeMillis() + "");
		// commit writes synchronously, so both values are stored before MainActivity starts.
		SharepreUtil.getInstant(this).edit().putBoolean("see", true).commit();
		SharepreUtil.getInstant(this).edit().putString("seeDate", date)
				.commit();

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	class Myadapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt view for this position and returns it as the page key, which is
			// why isViewFromObject compares by identity. destroyItem removes the same view so it
			// can be added again later.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
