/*
 * Shares one lottery item to Weibo as a web page card and, after a successful share, records a
 * forward history entry on the server. onCreate reads the serialized "detailInfo" extra, creates
 * and registers the share API, and sends at once if the extra is present. The Weibo client returns
 * its result as a new intent; onNewIntent passes it to handleWeiboResponse, which calls back
 * onResponse. onResponse closes the activity, shows a toast chosen by the error code, and on
 * success calls setForwardHistory, which reads lottery IDs from static fields of
 * HomeDetailsActivity and LotteryWheelActivity.
 */
package com.solretec.luckdraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.BitmapUtil;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiBoShareActivity extends BaseActivity implements IWeiboHandler.Response  {
	public static Boolean isWeiBoShare=false;
	/**
	 * Created in onCreate; onNewIntent uses it without a null check, so it relies on onCreate
	 * having run first.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null; 

	private LotteryDetailInfo detailInfo=null;
	/**
	 * Request type handed to NetWorkUtils and given back to onPostListener, which does not look at
	 * it.
	 */
	private final int SET_FORWARD_HISTORY=1008;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// If the extra is absent, detailInfo stays null and no share request is sent.
			detailInfo=(LotteryDetailInfo) getIntent()
			.getSerializableExtra("detailInfo");
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Registration comes before both sendRequest and handleWeiboResponse use the API.
		mWeiboShareAPI.registerApp();
		if (detailInfo != null) {
			sendMultiMessage();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this); 
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		finish();
		// Codes 0, 1 and 2 mean success, cancel and failure; any other code shows nothing. Only
		// success records a forward history, with source "01".
		switch (baseResp.errCode) {
		case 0:
			CommonUtil.showToast(R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_SHORT);
			setForwardHistory("01");
			break;
		case 1:
			CommonUtil.showToast(R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_SHORT);
			break;
		case 2:
			CommonUtil.showToast(getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message:" + baseResp.errMsg, Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * Title and description both take the content text, and the thumbnail is the launcher icon.
	 * The link is a fixed URL when the source ID is "11" and the item's content URL otherwise. A
	 * fresh GUID identifies each card.
	 */
	private WebpageObject getWebpageObj(LotteryDetailInfo detailInfo) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title     = detailInfo.getContentText();
		mediaObject.description = detailInfo.getContentText();
		mediaObject.setThumbImage(BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher)));
		String lotterySourceID = detailInfo.getLotterySourceID();
		String url;
		if ("11".equals(lotterySourceID)) {
			url = "http://t.cn/RLet1IO";
		} else {
			url = detailInfo.getContentURL();
		}
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "";
		return mediaObject;
	}

	private void sendMultiMessage() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = getWebpageObj(detailInfo);
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction ID for this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		// When no token has been saved, an empty string is passed instead of null.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException( WeiboException arg0 ) {
			}

			@Override
			public void onComplete( Bundle bundle ) {
				// The token from a completed authorization is saved, so readAccessToken finds it
				// on the next share.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public String setPageName() {
		return null;
	}
	
	/**
	 * 转发成功添加一次历史记录
	 * */
	public void setForwardHistory(String SourceID) {
		// The two checks are independent: if both static source IDs equal "11", two posts are
		// sent, one per lottery ID. The user ID falls back to "0" when none is stored. Arguments
		// go in the order user ID, lottery ID, source.
		if (!TextUtils.isEmpty(HomeDetailsActivity.lotterySourceID)
				&& "11".equals(HomeDetailsActivity.lotterySourceID)) {
			String userId = SP.getStringSP(this, "userID", "0");
			NetWorkUtils
					.getResultDoPost(
							this,
							"SetForwardHistory",
							MyConst.argSetForwardHistory,
							new Object[] { userId,
									HomeDetailsActivity.lotteryID, SourceID },
							onPostListener, SET_FORWARD_HISTORY);
		}
		if (!TextUtils.isEmpty(LotteryWheelActivity.lotterySourceID)
				&& "11".equals(LotteryWheelActivity.lotterySourceID)) {
			String userId = SP.getStringSP(this, "userID", "0");
			NetWorkUtils
					.getResultDoPost(
							this,
							"SetForwardHistory",
							MyConst.argSetForwardHistory,
							new Object[] { userId,
									LotteryWheelActivity.lotteryID, SourceID },
							onPostListener, SET_FORWARD_HISTORY);
		}
	}
	OnPostListener onPostListener=new OnPostListener() {
		
		@Override
		public void onSuccess(String result, int requestTpye) {
			// Only success dismisses the progress indicator; failure is ignored.
			progressUtil.dismissProgress();
		}
		
		@Override
		public void onFailure(String result, int requestTpye) {
			
		}
	};
}
