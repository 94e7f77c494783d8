/*
 * Small string checks and conversions for input validation and display. Every method here returns
 * false rather than throwing, except strToDate.
 */
package com.lorraria.push_dig.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	/**
	 * 毫秒时间戳转成 yyyy-MM-dd
	 */
	public static String strToDate(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// time must be decimal milliseconds: "86400000" gives 1970-01-02 in a UTC zone, and the
		// device's default zone is used. Anything else throws NumberFormatException.
		return format.format(new Date(Long.parseLong(time)));
	}

	/**
	 * 是否是json
	 */
	public static boolean isJson(String str) {
		try {
			// Only an object counts, so "[1]" returns false.
			new JSONObject(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 密码为6-20位
	 */
	public static boolean isPwd(String pwd) {
		// Both bounds are inclusive: 6 and 20 characters pass, while 5 and 21 fail.
		return pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
	}

	/**
	 * 是否是数字
	 */
	public static boolean isDouble(String str) {
		try {
			// Accepts anything parseDouble does, such as "1e3" or "NaN". Because every exception
			// is caught, null returns false.
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
