/*
 * Date helpers for parsing, day bounds, comparison and countdown text. The parsing helpers print
 * failures and return false or null instead of throwing, so callers must handle a null Date.
 * getLeftTime chains parseDate and dealTime to turn an end time into a days, hours, minutes and
 * seconds string.
 */
package com.solretec.luckdraw.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateUtils {
	private static final Long oneDayTime = (long) (1000 * 60 * 60 * 24);

	@SuppressLint("SimpleDateFormat")
	public static Boolean isToday(String registTime) {
		if (TextUtils.isEmpty(registTime)) {
			return false;
		}
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = formatter.parse(registTime);
			Long registTimeLong = date.getTime();
			Long currentTime = System.currentTimeMillis();

			// True whenever the time is less than 24 hours before now, or in the future. A time
			// from late yesterday still counts, so this is not a calendar-day check.
			if (registTimeLong + oneDayTime > currentTime) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static Date getDateBeginTime(Date date) {
		try {
			// Formatting to a bare date and parsing it back with a fixed clock time drops the time
			// of day in the default time zone; a failure returns null.
			String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(timeStr + " 00:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Date getDateEndTime(Date date) {
		try {
			String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(timeStr + " 23:59:59");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Date parseDate(String dateStr, String format) {

		Date date = null;
		try {
			date = new SimpleDateFormat(format).parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public static int dateCompare(Date dt1, Date dt2) {
		// Returns 1, -1 or 0 by millisecond value; a null argument throws.
		if (dt1.getTime() > dt2.getTime()) {
			return 1;
		} else if (dt1.getTime() < dt2.getTime()) {
			return -1;
		} else {
			return 0;
		}
	}

	public static String addDays(Date date, int days) {
		// The long cast keeps days * 24 * 60 * 60 * 1000 from overflowing int beyond about 24
		// days. The passed Date itself is moved, so the caller sees the change.
		date.setTime(date.getTime() + ((long) days) * 24 * 60 * 60 * 1000);
		return DateFormatUtils.format(date,"yyyy-MM-dd");
	}
	
	/**
	 * 获取倒计时
	 * @param endTime 结束时间
	 * @return distanceTime 倒计时
	 */
	public static String getLeftTime(String endTime) {
		// endTime must match yyyy/MM/dd HH:mm:ss. The remaining time is counted in whole seconds,
		// truncated toward zero.
		long endTimeLong = parseDate(endTime, "yyyy/MM/dd HH:mm:ss").getTime();

		long currentTime = System.currentTimeMillis();
		long distanceTime = (endTimeLong - currentTime) / 1000;
		
		if (distanceTime <= 0) {
			return "0天0小时0分0秒";
		} 
			
		return dealTime(distanceTime);
	}
	
	/**
	 * 处理时间
	 * @param time
	 * @return
	 */
	public static String dealTime(long time) {
		StringBuffer returnString = new StringBuffer();

		// For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, shown as
		// 1天01小时01分01秒; days are not padded.
		long day = time / (24 * 60 * 60);// 天数
		long hours = (time % (24 * 60 * 60)) / (60 * 60);// 小时
		long minutes = (time % (24 * 60 * 60)) % (60 * 60) / 60;// 分钟
		long second = (time % (24 * 60 * 60)) % (60 * 60) % 60;// 秒

		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));

		returnString.append(dayStr + "天")
				.append(hoursStr + "小时").append(minutesStr + "分")
				.append(secondStr + "秒");

		return returnString.toString();
	}
	
	private static String timeStrFormat(String timeStr) { // 字符串格式化，个位的在前面加0
		// Only single-digit values get the leading zero; longer strings pass through unchanged.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
		}
		return timeStr;
	}

}
