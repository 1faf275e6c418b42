/*
 * Stand-in for the Tencent splash-ad SDK (com.qq.e.ads.splash), written for this project: it never
 * finds an ad, and reports onNoAD on the main looper.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {

	/** The error code of "no ad to show". */
	private static final int NO_AD = 5004;

	/**
	 * Ignores every argument, where the SDK loads an ad for appId and posId into the container.
	 */
	public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
			final SplashADListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}
}
