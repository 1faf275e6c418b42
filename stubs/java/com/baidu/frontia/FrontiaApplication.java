/*
 * Stand-in for the Baidu Frontia SDK (com.baidu.frontia), written for this project: setting up
 * the push service needs nothing here.
 */
package com.baidu.frontia;

import android.content.Context;
import android.util.Log;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
		Log.i("FrontiaApplication", "init " + context.getPackageName());
	}
}
