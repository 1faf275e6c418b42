/*
 * Writes info-level log lines, tagged either with a fixed app tag or with a given class's simple
 * name.
 */
package com.solretec.luckdraw.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "luckdraw";

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), msg);
	}
}
