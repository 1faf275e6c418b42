/*
 * Stand-in for the Tencent splash-ad SDK (com.qq.e.ads.splash), written for this project.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {

	void onNoAD(int errorCode);

	void onADPresent();

	void onADDismissed();
}
