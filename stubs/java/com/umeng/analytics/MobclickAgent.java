/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), written for this project: nothing
 * is sent anywhere; in debug mode each page and event is written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean sDebugMode;

	/**
	 * Does nothing here; the real SDK fetches the app's online parameters from Umeng's server.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void openActivityDurationTrack(boolean track) {
		log("openActivityDurationTrack " + track);
	}

	public static void onPageStart(String pageName) {
		log("onPageStart " + pageName);
	}

	public static void onPageEnd(String pageName) {
		log("onPageEnd " + pageName);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getName());
	}

	/**
	 * appKey and channelId are only logged, not used to pick the reporting app as in the real SDK.
	 */
	public static void onResume(Context context, String appKey, String channelId) {
		log("onResume " + context.getClass().getName() + " " + appKey + " " + channelId);
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		log("onEvent " + eventId + " " + map);
	}

	public static void onEventBegin(Context context, String eventId) {
		log("onEventBegin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		log("onEventEnd " + eventId);
	}

	public static void onKVEventBegin(Context context, String eventId, HashMap<String, String> map, String flag) {
		log("onKVEventBegin " + eventId + " " + map + " " + flag);
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
		log("onKVEventEnd " + eventId + " " + flag);
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
		log("onEventDuration " + eventId + " " + duration);
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
		log("onEventDuration " + eventId + " " + label + " " + duration);
	}

	public static void onEventDuration(Context context, String eventId, Map<String, String> map, long duration) {
		log("onEventDuration " + eventId + " " + map + " " + duration);
	}

	private static void log(String message) {
		if (sDebugMode) {
			Log.d(TAG, message);
		}
	}
}
