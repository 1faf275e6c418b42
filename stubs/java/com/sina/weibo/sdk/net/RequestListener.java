/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), written for this project: the reply of a
 * Weibo open-API request, on the main looper.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
