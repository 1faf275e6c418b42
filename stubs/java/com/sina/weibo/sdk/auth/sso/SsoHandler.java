/*
 * Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk), written for this project.
 * authorize signs in a Weibo account made on this machine: its uid is a number derived from the
 * device, its token and refresh token are made at random once per process. The result is posted
 * on the main looper. The account is kept in localUid and localToken, for the Weibo open-API
 * stand-in of the server replacement.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.CRC32;

public class SsoHandler {

	/** Lifetime of the local account's token, in seconds (30 days). */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	/** The local account: uid (digits only, the app reads it with Long.parseLong) and tokens. */
	public static String localUid;
	public static String localToken;
	public static String localRefreshToken;

	private final Activity mActivity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		makeLocalAccount(mActivity);
		final Bundle values = new Bundle();
		values.putString("uid", localUid);
		values.putString("access_token", localToken);
		values.putString("refresh_token", localRefreshToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		// onCancel and onWeiboException are never called here; the SDK calls them when the sign-in
		// is cancelled or fails.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * The stand-in sign-in starts no Activity, so there is no result to read here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private static synchronized void makeLocalAccount(Context context) {
		if (localUid == null) {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (device == null) {
				device = Build.FINGERPRINT;
			}
			CRC32 crc = new CRC32();
			crc.update((device + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
			localUid = String.valueOf(1000000000L + crc.getValue());
		}
		if (localToken == null) {
			localToken = "2.00" + UUID.randomUUID().toString().replace("-", "");
			localRefreshToken = "2.00" + UUID.randomUUID().toString().replace("-", "");
		}
	}
}
