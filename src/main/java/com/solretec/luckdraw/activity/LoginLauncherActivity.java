/*
 * Entry screen that skips straight to the home tabs when a user ID is already stored, and
 * otherwise offers register, password login, guest browsing, and Weibo or WeChat sign-in. The
 * Weibo path runs onClick, then SsoHandler.authorize, AuthListener.onComplete, getWeiboUserInfo,
 * mListener, weiboLogin and finally onPostListener, with onActivityResult handing the SSO result
 * back to the handler. When the server accepts the login, the user ID and token go into SP. For a
 * Weibo login the token details are also stored and posted to "SetAuthorize". The WeChat path only
 * sends an auth request from here, and no reply to it is read in this class.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.PushUtils;
import com.solretec.luckdraw.utils.SP;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class LoginLauncherActivity extends BaseActivity {
	private Context context;
	private Button btn_reg;
	private Button btn_login;
	private Button btn_browse;
	private ImageView iv_weibo;
	private ImageView iv_weixin;
	/**
	 * Request code sent with the third-party register call so that onPostListener can pick out its
	 * response.
	 */
	private static final int TYPE_LOGIN = 100;
	// 微博授权需要的参数
	private AuthInfo mAuthInfo;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	/** 显示用户信息的接口 */
	private UsersAPI mUsersAPI;
	// SP中存储的
	private String openid;
	/**
	 * Filled in weiboLogin and read again in onPostListener when the server answers, so the Weibo
	 * user survives across the asynchronous request.
	 */
	private String nickName;
	/**
	 * Copied from mAccessToken only after a successful server login; expireDate holds the expiry
	 * in seconds, as a string.
	 */
	private String access_token;
	private String refreshToken;
	private String expireDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_launcher);
		context = this;
		// onSuccess writes userID, so a non-empty value means an earlier login succeeded and the
		// launcher hands over to the home tabs.
		String userId = SP.getStringSP(this, "userID", "");
		if (!TextUtils.isEmpty(userId)) {
			startHomeActivity();
		}
		// finish() only schedules the close, so the rest of onCreate still runs after
		// startHomeActivity.
		initView();
		// 初始化微博sdk
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The handler must exist before any Weibo click and before onActivityResult, because both
		// of them use it.
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}

	private void initView() {
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_browse = (Button) findViewById(R.id.btn_browse);
		// All five views use the activity as their click listener, and onClick dispatches on the
		// view ID.
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		btn_browse.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
	};

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_reg:
			intent.setClass(context, RegisterActivity.class);
			intent.putExtra("pageName", TabHostActivity.class.getName());
			startActivity(intent);
			break;
		case R.id.btn_login:
			intent.setClass(context, LoginActivity.class);
			intent.putExtra("pageName", TabHostActivity.class.getName());
			intent.putExtra("activityName", "LoginLauncherActivity");
			startActivity(intent);
			break;
		case R.id.iv_weibo:
			// Starts Weibo authorization, and the outcome arrives in AuthListener.
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.iv_weixin:
			wxLogin();
			break;
		case R.id.btn_browse:
			intent.setClass(context, TabHostActivity.class);
			// Guest browsing opens the tabs and finishes this screen, so pressing back does not
			// return here.
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// Hands the returned Intent to the SSO handler, which passes the result on to the
			// AuthListener given to authorize.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 启动微信授权
	 */
	private void wxLogin() {
		IWXAPI api = LuckDrawApplication.api;
		// The checks run in order, installed first and then supported version, and the request is
		// sent only when both pass.
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToast("请先安装微信应用", Toast.LENGTH_SHORT);
		} else if (!api.isWXAppSupportAPI()) {
			CommonUtil.showToast("请先更新微信应用", Toast.LENGTH_SHORT);
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "luckdraw_wx_login";
			api.sendReq(req);
		}
	}

	/**
	 * 微博授权的Listener
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session is saved and used to fetch the profile; otherwise a toast shows
			// the failure, with any returned code appended.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper
						.writeAccessToken(LoginLauncherActivity.this, mAccessToken);
				getWeiboUserInfo(mAccessToken);
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				CommonUtil.showToast(message, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {
			CommonUtil.showToast(R.string.weibosdk_demo_toast_auth_canceled,
					Toast.LENGTH_SHORT);
		}
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// Empty responses and profiles that parse to null are dropped without any message.
			if (!TextUtils.isEmpty(response)) {
				User userInfo = User.parse(response);
				if (null != userInfo) {
					weiboLogin(userInfo);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo.parse(e.getMessage());
		}
	};

	private void getWeiboUserInfo(Oauth2AccessToken mAccessToken) {
		mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		// The token holds the uid as a string, and it is converted to the long that UsersAPI.show
		// takes.
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, mListener);
	}

	/**
	 * 微博注册并且获得用户信息成功后向服务器进行登录
	 * 
	 * @param userInfo
	 */
	private void weiboLogin(User userInfo) {
		openid = userInfo.id;
		nickName = userInfo.screen_name;// 用户昵称
		String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
		SP.putStringSP(context, "head_url", userInfo.profile_image_url);
		// Posts the Weibo id, source code "01", nickname, device ID and avatar URL, and the answer
		// comes back to onPostListener tagged TYPE_LOGIN.
		NetWorkUtils.getResultDoPost(this, "ThirdPartRegister",
				MyConst.argNameThirdLogin, new Object[] { openid, "01",
						nickName, deviceID, userInfo.profile_image_url },
				onPostListener, TYPE_LOGIN);
	}

	OnPostListener onPostListener = new OnPostListener() {
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			switch (requestTpye) {
			case TYPE_LOGIN:
				/*
				 * { "UserID": "-1", "Token": "",
				 * "UpdateServiceinfo":"1"//需要更新初始化数据 }
				 */
				JSONObject json = JSONObject.parseObject(result);
				String userID = json.getString("UserID");
				String token = json.getString("Token");
				String updateInfo = json.getString("UpdateServiceinfo");
				// A UserID of "-1" is the server's failure signal; any other value is taken as a
				// user ID and stored together with the token.
				if ("-1".equals(userID)) {
					CommonUtil.showToast("用户名或密码错误", Toast.LENGTH_SHORT);
				} else {
					SP.putStringSP(context, "userID", userID);
					SP.putStringSP(context, "token", token);
					// Only "1" sets MyConst.saveInfo, and any other value leaves it as it was.
					if ("1".equals(updateInfo)) {
						MyConst.saveInfo = true;
					}
					CommonUtil.showToast("您已登录成功", Toast.LENGTH_SHORT);
					startHomeActivity();
					// Only a Weibo authorization sets mAccessToken, so its presence marks a Weibo
					// login and sourceID becomes "01"; otherwise it is "0".
					if (null != mAccessToken) {
						access_token = mAccessToken.getToken();
						refreshToken = mAccessToken.getRefreshToken();
						// getExpiresTime is in milliseconds, and dividing by 1000 gives seconds,
						// so 1500000000000 becomes "1500000000".
						expireDate = (mAccessToken.getExpiresTime() / 1000) + "";
						SP.putStringSP(context, "thirdpartID", openid);
						SP.putStringSP(context, "nickName", nickName);
						SP.putStringSP(context, "sourceID", "01");
						NetWorkUtils.getDoPost(
								"SetAuthorize",
								MyConst.argSetAuthorize,
								new Object[] { userID, openid, "01",
										access_token, refreshToken,
										expireDate, token });
					} else {
						// 表示不是通过微博授权的
						SP.putStringSP(context, "sourceID", "0");
					}
				}
				// Push is set up after every TYPE_LOGIN response, including the "-1" case.
				PushUtils.initPush(context);
				break;
			default:
				break;
			}
		}

		public void onFailure(String result, int requestTpye) {
			super.onFailure(result, requestTpye);
			switch (requestTpye) {
			case TYPE_LOGIN:
				// A failed request only shows a toast, and nothing is stored.
				CommonUtil.showToast("登录失败", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};

	private void startHomeActivity() {
		Intent intent = new Intent();
		intent.setClass(this, TabHostActivity.class);
		startActivity(intent);
		// Finishing removes the launcher, so pressing back from the tabs does not return to it.
		finish();
	}

	@Override
	public String setPageName() {
		// Label that this screen gives BaseActivity as its page name.
		return "启动登录页面";
	}
}
