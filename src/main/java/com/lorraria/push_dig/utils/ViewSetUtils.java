/*
 * Sizes views relative to the screen width and hides the soft keyboard.
 */
package com.lorraria.push_dig.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class ViewSetUtils {

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 按宽高比w:h设置高度，宽度为屏幕宽
	 */
	public static void setViewHeight(Context context, View view, int w, int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Integer math: a 1080 px screen at 16:9 gives 1080*9/16 = 607. Only the height changes, w
		// must be non-zero, and the view must already have layout params.
		params.height = getScreenWidth(context) * h / w;
		view.setLayoutParams(params);
	}

	/**
	 * 宽为屏幕宽的percent%，宽高比为w:h
	 */
	public static void setViewWidthAndHeight(Context context, View view,
			int percent, int w, int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = getScreenWidth(context) * percent / 100;
		// Width comes first and height is derived from it: 1080 px at 50% is 540, and 4:3 makes
		// the height 540*3/4 = 405.
		params.height = params.width * h / w;
		view.setLayoutParams(params);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKey(Context context) {
		// context must be an Activity or the cast throws; with nothing focused the method does
		// nothing.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
