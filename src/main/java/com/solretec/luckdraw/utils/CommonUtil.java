/*
 * Static helpers for toasts, network checks, device and manifest info, input checks, password
 * hashing, dates and the soft keyboard. Toasts and the null-context network check fall back to the
 * application instance, so they need no screen. The click guard keeps one timestamp that every
 * caller in the app shares.
 */
package com.solretec.luckdraw.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solretec.luckdraw.LuckDrawApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 通用工具方法
 */
public class CommonUtil {
	/** 两次点击的最短间隔（毫秒） */
	private static final long DOUBLE_CLICK_TIME = 500;
	/**
	 * Shared by every caller, so a click on one button within 500 ms of an accepted click on
	 * another counts as a repeat.
	 */
	private static long lastClickTime;

	public static void showToast(String msg, int duration) {
		// Uses the application context, so a toast can still be shown after the calling screen has
		// gone.
		Toast.makeText(LuckDrawApplication.getInstance(), msg, duration).show();
	}

	public static void showToast(int resId, int duration) {
		Toast.makeText(LuckDrawApplication.getInstance(), resId, duration).show();
	}

	/**
	 * 判断是否联网，context为空时使用应用的context
	 */
	public static boolean isNetConnected(Context context) {
		if (context == null) {
			context = LuckDrawApplication.getInstance();
		}
		return NetCheckUtil.checkNet(context);
	}

	/**
	 * 由设备参数生成的设备号（取不到IMEI时使用）
	 */
	public static String getDeviceId() {
		// Builds "35" plus twelve digits, each one the length of a Build field mod 10; for
		// example, a MODEL of 12 characters gives 2. Devices whose field lengths match get the
		// same value.
		return "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
				+ Build.HOST.length() % 10 + Build.ID.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
				+ Build.TYPE.length() % 10 + Build.USER.length() % 10;
	}

	/**
	 * 读取清单文件中的meta-data值，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, and a missing key or a
			// non-string value also gives null.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 密码加密：账号+密码的MD5（32位小写十六进制），服务器保存的也是该值
	 */
	public static String setStr(String account, String password) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Account and password are joined with no separator, so "ab"+"c" and "a"+"bc" hash the
			// same.
			byte[] bytes = md5.digest((account + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte is masked to 0-255 and written as two hex digits, so 0x0A becomes "0a"
				// and 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches only wrap
			// checked exceptions.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 手机号格式是否正确
	 */
	public static boolean checkCellPhone(String phoneNum) {
		// Accepts eleven digits: a 1, then a digit from 3 to 9, then nine more. So 13812345678
		// passes and 12812345678 fails, while a null argument throws.
		return Pattern.matches("^1[3-9]\\d{9}$", phoneNum);
	}

	/**
	 * 密码为6-16位字母或数字
	 */
	public static boolean isValidatePasswd(String passwd) {
		// Allows only ASCII letters and digits, 6 to 16 of them, so symbols or spaces fail.
		return Pattern.matches("^[A-Za-z0-9]{6,16}$", passwd);
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * 当前时间按指定格式输出
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 设备型号
	 */
	public static String getDeviceType(Context context) {
		return Build.MODEL;
	}

	/**
	 * 防止重复点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not move the timestamp, so the next click 500 ms or more after the
		// last accepted one passes.
		if (time - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
