/*
 * Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share), written for this project.
 * It plays an installed Weibo client that shares at once: sendRequest answers OK the way the
 * client does, by starting the calling Activity again (FLAG_ACTIVITY_SINGLE_TOP, so it arrives in
 * onNewIntent) with the answer in the Intent's extras; handleWeiboResponse reads it back.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

class WeiboShareAPIImpl implements IWeiboShareAPI {

	private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_weibo_transaction";

	@Override
	public boolean registerApp() {
		return true;
	}

	@Override
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener authListener) {
		// authInfo, token and authListener are ignored here; the SDK uses them to share through a
		// web page when no Weibo client is installed.
		Intent intent = new Intent(activity, activity.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_ERRCODE, 0);
		intent.putExtra(EXTRA_TRANSACTION, request.transaction);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return false;
		}
		BaseResponse response = new BaseResponse();
		response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
		handler.onResponse(response);
		return true;
	}
}
