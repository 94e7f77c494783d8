/*
 * Checks for an 11-digit mobile made of 1, then 3–9, then nine digits; matches requires the whole
 * string to fit.
 */
package com.lorraria.push_dig.utils;

public class VertifyUtil {

	/**
	 * 是否是11位手机号
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
