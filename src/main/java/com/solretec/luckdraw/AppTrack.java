/*
 * Wraps the Umeng MobclickAgent analytics calls behind static helpers. initAppTrack sets debug
 * mode and automatic Activity timing, and the other methods forward page switches, counted events,
 * timed events and fixed durations to the MobclickAgent overload that matches which optional
 * arguments are null. Every method that takes a Context stores it in the shared static mContext,
 * and sendAppKeyChannelId reads that field, so one of those calls must run before it. Diagnostic
 * output goes through showLog.
 */
package com.solretec.luckdraw;

import android.content.Context;
import android.util.Log;

import com.solretec.luckdraw.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AppTrack {
	/**
	 * PAGE_START and PAGE_END are the switch codes for onPageSwitch. Any other value reaches the
	 * default branch and does nothing.
	 */
	public static final int PAGE_START = 10;
	public static final int PAGE_END = 11;
	/**
	 * EVENT_BEGIN and EVENT_END are the codes for onEventSwitch. Another code with valid arguments
	 * passes through without any analytics call.
	 */
	public static final int EVENT_BEGIN = 12;
	public static final int EVENT_END = 13;
	private static final String TAG = null;
	/**
	 * Starts true until initAppTrack overwrites it. In onPageSwitch it only decides whether the
	 * fragment log lines are written.
	 */
	private static boolean isTraceActivity = true;
	/**
	 * Holds the last Context passed to any method here. sendAppKeyChannelId has no parameter of
	 * its own and relies on this value.
	 */
	private static Context mContext;

	/**
	 * Writes a verbose log only when BuildConfig.DEBUG is true. With DEBUG false every message is
	 * dropped.
	 */
	public static void showLog(String logContent) {
		if (BuildConfig.DEBUG)
			Log.v(TAG, logContent);
	}

	/**
	 * 应用程序统计初始化。
	 * 
	 * @param context
	 *            一般传入本次Activity的实例。
	 * @param traceActivity
	 *            如果使用的是这种计时的方式即 需要在调用onResume和onPause生命周期函数时调用，必须将参数为false。
	 * @param isOpenDebugMode
	 *            设置为true (默认为false)打开SDK的调试模式，会输出一些调试信息。
	 */
	public static void initAppTrack(Context context, boolean isOpenDebugMode,
			boolean traceActivity) {
		mContext = context;
		showLog("apptrack 参数初始化...............");
		MobclickAgent.updateOnlineConfig(context);
		MobclickAgent.setDebugMode(isOpenDebugMode);
		showLog("apptrack 是否开启调试模式：" + isOpenDebugMode);
		// Passing false here leaves Activity timing to the onResume and onPause calls that
		// onPageSwitch makes when isActivity is true.
		MobclickAgent.openActivityDurationTrack(traceActivity);
		isTraceActivity = traceActivity;
		showLog("apptrack 是否只跟踪Activity：" + traceActivity);
	}

	/**
	 * 页面的启动与结束信息
	 * 
	 * @param switchType
	 *            切换方式,10 启动,11结束
	 * @param pageName
	 *            页面名字
	 * @param context
	 *            一般传入本次Activity的实例。
	 * @param isActivity
	 *            true为跟踪的是Activity false 为跟踪的是Fragment
	 */
	public static void onPageSwitch(int switchType, String pageName,
			Context context, boolean isActivity) {
		mContext = context;
		// For example, PAGE_START with isActivity false only calls onPageStart, as for a fragment.
		// With isActivity true it also calls onResume, so session timing begins.
		switch (switchType) {
		case AppTrack.PAGE_START:
			MobclickAgent.onPageStart(pageName);
			if (!isTraceActivity && !isActivity) {
				showLog("向服务器发送  " + pageName + "fragment 的启动信息");
			}
			if (isActivity == true) {
				MobclickAgent.onResume(context);// 统计时长
				showLog("向服务器发送  " + pageName + "activity  的启动信息");
			}
			break;
		case AppTrack.PAGE_END:
			MobclickAgent.onPageEnd(pageName);
			if (!isTraceActivity && !isActivity) {
				showLog("向服务器发送  " + pageName + "fragment 的停止信息");
			}
			if (isActivity == true) {
				MobclickAgent.onPause(context);
				showLog("向服务器发送  " + pageName + "  activity  的停止信息");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 向友盟的服务器传送appkey和channelId；清单中未配置时使用默认值。
	 */

	public static void sendAppKeyChannelId() {

		// Each missing meta value is replaced by a fixed literal, and both values then go to the
		// three-argument onResume. A null mContext at this point means no earlier call has stored
		// one.
		String appKey = CommonUtil.getMetaValue(mContext, "UMENG_APPKEY");
		if (appKey == null) {
			appKey = "YOUR_UMENG_APPKEY";
		}
		String channelId = CommonUtil.getMetaValue(mContext, "UMENG_CHANNEL");
		if (channelId == null) {
			channelId = "y1111";
		}
		MobclickAgent.onResume(mContext, appKey, channelId);
	}

	/**
	 * 自定义事件统计,统计点击行为各属性被触发的次数。
	 * 
	 * @param context
	 *            一般传入本次Activity的实例。
	 * @param eventId
	 *            事件id。
	 * @param map
	 *            事件的属性和取值，不能和label同时使用。
	 * @param label
	 *            事件的标签属性，不能和map同时使用。
	 */
	public static void onEvent(Context context, String eventId,
			HashMap<String, String> map, String label) {
		mContext = context;
		// Picks the overload by nullness: neither argument gives a plain count, label only gives
		// the label overload, and map only gives the map overload. When both are set it throws
		// without calling MobclickAgent.
		if (null == map && null == label) {
			MobclickAgent.onEvent(context, eventId);
			showLog("向服务器发送" + eventId + " 的触发信息");
		} else if (null == map) {
			MobclickAgent.onEvent(context, eventId, label);
			showLog("向服务器发送" + eventId + " 属性为" + label + "触发信息");
		} else if (null == label) {
			MobclickAgent.onEvent(context, eventId, map);
			showLog("向服务器发送" + eventId + " 属性为" + map.toString() + "触发信息");
		} else {
			throw new IllegalArgumentException(
					"The argument map and label Cannot exist at the same time ,please check!! ");
		}
	}

	/**
	 * 自定义事件统计 时长。
	 * 
	 * @param eventType
	 *            事件开始标识；事件结束标识；
	 * @param context
	 *            一般传入本次Activity的实例。
	 * @param eventId
	 *            事件id。
	 * @param map
	 *            事件属性，注意只能和flag同时存在，或同时为空。
	 * @param flag
	 *            类似begin和end的标识。
	 */
	public static void onEventSwitch(int eventType, Context context,
			String eventId, HashMap<String, String> map, String flag) {
		mContext = context;
		// Unlike onEvent, map and flag must be both null or both non-null. For example, a map with
		// a null flag falls to the last branch, which logs and throws.
		if (null == map & null == flag) {
			if (AppTrack.EVENT_BEGIN == eventType) {
				MobclickAgent.onEventBegin(context, eventId);
				showLog("检测到" + eventId + "事件开始执行，计时开始");
			} else if (AppTrack.EVENT_END == eventType) {
				MobclickAgent.onEventEnd(context, eventId);
				showLog("检测到" + eventId + "事件结束执行，计时结束，结果发送至服务器");
			}
		} else if (null != map && null != flag) {
			if (AppTrack.EVENT_BEGIN == eventType) {
				MobclickAgent.onKVEventBegin(context, eventId, map, flag);
				showLog("检测到" + eventId + "事件开始执行，事件属性为：" + map.toString()
						+ "标记为：" + flag + "计时开始");

			} else if (AppTrack.EVENT_END == eventType) {
				// The end call identifies the key-value event by eventId and flag only. map is
				// used just for the log text, but it must still be non-null to reach this branch.
				MobclickAgent.onKVEventEnd(context, eventId, flag);
				showLog("检测到" + eventId + "事件结束，事件属性为：" + map.toString()
						+ "标记为：" + flag + "计时结束，结果发送服务器");
			}
		} else {
			Log.i(TAG, "map 和 flag 的参数不合法");
			throw new IllegalArgumentException(
					"argument map and flag should exist at the same time,or null at the same time,please check!!");

		}
	}

	/**
	 * 同时用户自定义统计事件的执行时间，可用来计算用户等待、网络连接时间之类。
	 * 
	 * @param context
	 * @param eventId
	 *            事件id。
	 * @param duration
	 *            事件执行时间，应用应该传入事件开始到结束的时间间隔，长整型数。
	 * @param map
	 *            事件的属性和取值，不能和label同时使用。
	 * @param label
	 *            事件的标签属性，不能和map同时使用。
	 */
	public static void onEventDuration(Context context, String eventId,
			long duration, HashMap<String, String> map, String label) {
		mContext = context;
		// Uses the same null dispatch as onEvent. duration is passed through unchanged, so the
		// caller measures the interval itself.
		if (null == map && null == label) {
			MobclickAgent.onEventDuration(context, eventId, duration);
			showLog("设定" + eventId + "事件的执行时间为：" + duration + " 并向服务器发送");
		} else if (null == map) {
			MobclickAgent.onEventDuration(context, eventId, label, duration);
			showLog("设定" + eventId + "事件的执行时间为：" + duration + " 标签为："
					+ label + "并向服务器发送");
		} else if (null == label) {
			MobclickAgent.onEventDuration(context, eventId, map, duration);
			showLog("设定" + eventId + "事件的执行时间为：" + duration + "事件属性为："
					+ map + " 并向服务器发送");
		} else {
			throw new IllegalArgumentException(
					"The argument map and label Cannot exist at the same time ,please check!! ");
		}
	}

}
