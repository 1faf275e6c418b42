/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), written for this project: no
 * push messages arrive; it remembers whether push was started or stopped.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static boolean sPushEnabled;

	public static void startWork(Context context, int loginType, String apiKey) {
		sPushEnabled = true;
		Log.i("PushManager", "startWork");
	}

	public static void stopWork(Context context) {
		sPushEnabled = false;
		Log.i("PushManager", "stopWork");
	}

	public static boolean isPushEnabled(Context context) {
		return sPushEnabled;
	}
}
