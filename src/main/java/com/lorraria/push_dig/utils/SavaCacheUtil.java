/*
 * Stores and reads page JSON in the preferences object from SharepreUtil.getInstant, keyed by the
 * request URL; getCache returns an empty string when nothing is cached.
 */
package com.lorraria.push_dig.utils;

import android.content.Context;

public class SavaCacheUtil {

	/**
	 * 缓存页面数据
	 * @param context
	 * @param url
	 * @param json
	 */
	public static void saveCache(Context context,String url,String json){
		

		SharepreUtil.getInstant(context).edit().putString(url, json).commit();
	}
	/**
	 * 读取缓存
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getCache(Context context,String url){
		 return SharepreUtil.getInstant(context).getString(url, "");
	}
}
