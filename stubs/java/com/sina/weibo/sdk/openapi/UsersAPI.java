/*
 * Stand-in for the Weibo SDK's users API (com.sina.weibo.sdk.openapi), written for this project.
 * show does a real GET of https://api.weibo.com/2/users/show.json (uid or screen_name, and
 * access_token) through the xUtils replacement, so the luckdraw.server property sends it to the
 * server replacement's Weibo stand-in. The reply text goes to the listener on the main looper.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UsersAPI {

	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";

	private final Oauth2AccessToken mAccessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		request("uid=" + uid, listener);
	}

	public void show(String screen_name, RequestListener listener) {
		request("screen_name=" + encode(screen_name), listener);
	}

	private void request(String query, final RequestListener listener) {
		String url = SHOW_URL + "?" + query + "&access_token=" + encode(mAccessToken.getToken());
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listener.onComplete(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onWeiboException(new WeiboException(msg));
			}
		});
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
