/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this project: the app key,
 * redirect URL and scope of a Weibo sign-in. The stand-in sign-in needs none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
