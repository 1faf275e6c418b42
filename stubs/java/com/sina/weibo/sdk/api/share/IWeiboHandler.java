/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), written for this project.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	public interface Response {

		void onResponse(BaseResponse baseResp);
	}
}
