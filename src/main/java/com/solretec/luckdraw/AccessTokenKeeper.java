/*
 * Persists a Weibo OAuth2 token in its own private SharedPreferences file under four keys, and
 * rebuilds it from there. writeAccessToken is the single writer. writeAccessTokenFormBack turns
 * the server-side WeiBoInfo into a token and passes it through writeAccessToken, so both paths use
 * the keys that readAccessToken reads back.
 */
package com.solretec.luckdraw;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.solretec.luckdraw.domain.WeiBoInfo;

/**
 * 保存和读取微博授权的Token（单独的配置文件，退出登录时不清空）
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null token is ignored, and any token already stored stays unchanged.
		if (null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// All four values go in one commit, which writes synchronously, so a readAccessToken right
		// after this sees the new token.
		pref.edit().putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
				.putLong(KEY_EXPIRES_IN, token.getExpiresTime()).commit();
	}

	/**
	 * 服务器保存的微博授权信息作为本地Token保存（ExpireDate为秒数）
	 */
	public static void writeAccessTokenFormBack(Context context, WeiBoInfo weiBoInfo) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(weiBoInfo.getThirdPartID());
		token.setToken(weiBoInfo.getAccessToken());
		token.setRefreshToken(weiBoInfo.getRefreshToken());
		// ExpireDate arrives as seconds and is stored in milliseconds, so "7200" becomes 7200000.
		// A null or non-numeric value throws NumberFormatException before anything is written.
		token.setExpiresTime(Long.parseLong(weiBoInfo.getExpireDate()) * 1000);
		writeAccessToken(context, token);
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息，没有保存时返回空的Token。
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Missing keys read as empty strings and an expiry of 0, so a token that was never saved
		// comes back with empty fields rather than null.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}
}
