/*
 * Reads and writes strings in the separate private "setting" file; because SP.clearSP only empties
 * the default file, values here outlive it.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，退出登录时保留
 */
public class SettingUtils {
	private static final String SETTING = "setting";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	public static String getStringSP(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	public static void putStringSP(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).commit();
	}
}
