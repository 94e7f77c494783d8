/*
 * Gives every caller the same private preferences file, push_dig, so keys such as id and
 * isPushMessage written in one place are read everywhere.
 */
package com.lorraria.push_dig.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharepreUtil {
	private static final String NAME = "push_dig";

	/**
	 * 应用唯一的SharedPreferences
	 */
	public static SharedPreferences getInstant(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
