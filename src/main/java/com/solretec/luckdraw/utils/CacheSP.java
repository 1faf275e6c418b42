/*
 * Static helpers that read and write typed values in private SharedPreferences files, one file per
 * store name. Each call looks the file up again by name, and each put commits synchronously, so
 * the value is on disk when the call returns.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存配置，每个存储名对应一个配置文件
 */
public class CacheSP {

	/**
	 * MODE_PRIVATE limits the file to this app, and the same store name always yields the same
	 * file.
	 */
	private static SharedPreferences getSP(Context context, String storeName) {
		return context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defValue when the key is absent.
	 */
	public static String getStringSP(Context context, String storeName, String key, String defValue) {
		return getSP(context, storeName).getString(key, defValue);
	}

	public static void putStringSP(Context context, String storeName, String key, String value) {
		// commit blocks until the write finishes, and its boolean result is not used.
		getSP(context, storeName).edit().putString(key, value).commit();
	}

	public static long getLongSP(Context context, String storeName, String key, long defValue) {
		// Reading a key that was stored with a different type throws ClassCastException instead of
		// returning defValue.
		return getSP(context, storeName).getLong(key, defValue);
	}

	public static void putLongSP(Context context, String storeName, String key, long value) {
		getSP(context, storeName).edit().putLong(key, value).commit();
	}

	public static int getIntSP(Context context, String storeName, String key, int defValue) {
		return getSP(context, storeName).getInt(key, defValue);
	}

	public static void putIntSP(Context context, String storeName, String key, int value) {
		getSP(context, storeName).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanSP(Context context, String storeName, String key, boolean defValue) {
		return getSP(context, storeName).getBoolean(key, defValue);
	}

	public static void putBooleanSP(Context context, String storeName, String key, boolean value) {
		getSP(context, storeName).edit().putBoolean(key, value).commit();
	}
}
