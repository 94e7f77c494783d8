/*
 * A ViewPager that ignores all touch. It never intercepts or handles events, so swipes go to
 * children or nowhere, and pages change only from code such as setCurrentItem.
 */
package com.lorraria.push_dig.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动切换的ViewPager，只由底部按钮切换页面
 */
public class NoscollViewPage extends ViewPager {

	public NoscollViewPage(Context context) {
		super(context);
	}

	public NoscollViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
