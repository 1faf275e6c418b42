/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), written for this project: a share
 * request sent to the Weibo client.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	public String transaction;
	public WeiboMultiMessage multiMessage;
}
