/*
 * Formats a date by a caller's pattern, using a new formatter per call so none is shared.
 */
package com.solretec.luckdraw.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateFormatUtils {

	@SuppressLint("SimpleDateFormat")
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
