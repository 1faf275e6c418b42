/*
 * Stores strings in the app's default SharedPreferences, committing each put synchronously;
 * clearSP wipes every key in that file, not only the ones written here.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认配置文件，保存登录用户的信息，退出登录时清空
 */
public class SP {

	private static SharedPreferences getSP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getStringSP(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	public static void putStringSP(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).commit();
	}

	/**
	 * Another name for putStringSP; both write the same key in the same file.
	 */
	public static void putSP(Context context, String key, String value) {
		putStringSP(context, key, value);
	}

	/**
	 * 清空保存的用户信息
	 */
	public static void clearSP(Context context) {
		getSP(context).edit().clear().commit();
	}
}
