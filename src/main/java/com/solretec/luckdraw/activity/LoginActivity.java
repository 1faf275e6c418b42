/*
 * Signs a user in, either with a phone number and password in two server steps or through Weibo
 * authorization, then stores the session in SP and leaves the screen. A password login first calls
 * GetUserIDByAccount, and only if the account exists does the TYPE_CHECK_PHONE branch send
 * DoLogin. The Weibo path runs authorize, onActivityResult, AuthListener, getWeiboUserInfo,
 * mListener and then weiboLogin. Both paths end in the TYPE_LOGIN branch of the single
 * onPostListener, where a non-null mAccessToken decides whether the login is saved as a
 * third-party one. WeChat login only sends a request here.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppManager;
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

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	private ImageView iv_back;
	private EditText et_userName;
	private EditText et_pwd;
	private Button btn_reg;
	private Button btn_login;
	/**
	 * Holds the activity itself; used by SP, NetWorkUtils and intents wherever `this` would mean
	 * an inner listener instead.
	 */
	private Context context = this;
	private String userName;
	private String passWord;
	/**
	 * Used both as the request code for RegisterActivity and as the result code nextPage returns
	 * to the caller.
	 */
	private static final int RES_CODE_LOGIN = 1000;
	private TextView tv_pwd;
	/**
	 * Request types that tell onPostListener which reply it is handling; Weibo sign-in reuses
	 * TYPE_LOGIN.
	 */
	private static final int TYPE_LOGIN = 100;
	private static final int TYPE_CHECK_PHONE = 104;
	private String pageName;
	private ImageView iv_weibo;
	private ImageView iv_weixin;
	/**
	 * Set only by a Weibo authorization; while it is non-null, the TYPE_LOGIN branch treats the
	 * login as third-party.
	 */
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private UsersAPI mUsersAPI;
	private String openid;
	private String nickName;
	private String access_token;
	private String refreshToken;
	private String expireDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// The handler is built from this AuthInfo, so the app key, redirect URL and scope list
		// must be set before authorize is ever called.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}

	private void initView() {
		try {
			Intent data = getIntent();
			if (data != null) {
				pageName = data.getStringExtra("pageName");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		iv_back = (ImageView) findViewById(R.id.iv_catt_left_white);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_pwd.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_reg:
			intent.setClass(context, RegisterActivity.class);
			intent.putExtra("pageName", pageName);
			// The caller's pageName is passed on so the register screen can continue to the same
			// target.
			startActivityForResult(intent, RES_CODE_LOGIN);
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_pwd:
			intent.setClass(context, ForgotPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_weibo:
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.iv_weixin:
			wxLogin();
			break;
		case R.id.iv_catt_left_white:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// The SSO result only reaches AuthListener if it is forwarded here. The register
			// screen's result also arrives through this method and nothing else is done with it.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void wxLogin() {
		IWXAPI api = LuckDrawApplication.api;
		// Checks installation first, then API support, and shows a different tip for each failure.
		if (api.isWXAppInstalled()) {
			if (api.isWXAppSupportAPI()) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "luckdraw_wx_login";
				api.sendReq(req);
			} else {
				CommonUtil.showToast(R.string.tip_update_weixin, Toast.LENGTH_SHORT);

			}
		} else {
			CommonUtil.showToast(R.string.tip_install_weixin, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 微博认证授权回调类。SSO 授权时，由 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 触发。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session, for example no token in the returned bundle, shows the failure
			// toast, adding any returned code to the message.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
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
		public void onCancel() {
			CommonUtil.showToast(R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT);
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response or one User.parse cannot read ends the Weibo path silently, with
			// no toast.
			if (!TextUtils.isEmpty(response)) {
				// 调用 User #parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					weiboLogin(user);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo.parse(e.getMessage());
		}
	};

	private void getWeiboUserInfo(Oauth2AccessToken mAccessToken) {
		// 获取用户信息接口
		mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		// parseLong throws NumberFormatException if the token's uid is not a plain number.
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, mListener);
	}

	// 登录
	private void login() {
		// && means checkPwd runs only once the phone number passes, so at most one validation
		// toast appears.
		if (checkUserName() && checkPwd()) {
			progressUtil.showProgress(context, getString(R.string.txt_loading));
			NetWorkUtils.getResultDoPost(context, "GetUserIDByAccount", MyConst.argNameAcountID,
					new Object[] { userName }, onPostListener, TYPE_CHECK_PHONE);
		}
	}

	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestType) {
			// The progress dialog is dismissed for every reply type, including the Weibo path,
			// which never showed it.
			super.onSuccess(result, requestType);
			progressUtil.dismissProgress();
			switch (requestType) {
			case TYPE_LOGIN:
				JSONObject json = JSONObject.parseObject(result);
				String userID = json.getString("UserID");
				String token = json.getString("Token");
				String nickName = json.getString("NickName");
				String updateInfo = json.getString("UpdateServiceinfo");// 是否需要完善信息
				// "-1" means the phone and password did not match; nothing is stored and the
				// screen stays open.
				if ("-1".equals(userID)) {
					CommonUtil.showToast(R.string.tip_not_match_phone_pwd, Toast.LENGTH_SHORT);
				} else {
					// These values stand for the session; passWord here is the value already
					// replaced by CommonUtil.setStr in the check-phone step.
					SP.putStringSP(context, "nickName", nickName);
					SP.putStringSP(context, "userID", userID);
					SP.putStringSP(context, "token", token);
					SP.putStringSP(context, "userName", userName);
					SP.putStringSP(context, "passWord", passWord);
					if ("1".equals(updateInfo)) {
						MyConst.saveInfo = true;
					}
					// The local nickName from the server reply is what gets stored twice; the
					// Weibo screen_name field is only sent to ThirdPartRegister.
					if (mAccessToken != null) {
						access_token = mAccessToken.getToken();
						refreshToken = mAccessToken.getRefreshToken();
						// Divides the token's expiry by 1000, so a value of 86400000 becomes
						// "86400".
						expireDate = mAccessToken.getExpiresTime() / 1000 +"";
						SP.putStringSP(context, "thirdpartID", openid);
						SP.putStringSP(context, "nickName", nickName);
						SP.putStringSP(context, "sourceID", "01");
						NetWorkUtils.getDoPost("SetAuthorize", MyConst.argSetAuthorize, new Object[] { userID, openid,
								"01", access_token, refreshToken, expireDate, token });

					} else {
						SP.putStringSP(context, "sourceID", "0");
					}
					nextPage();
				}
				// Runs after both a successful and a "-1" login reply.
				PushUtils.initPush(context);
				break;
			case TYPE_CHECK_PHONE:
				// A ReturnValue of "-1" means the phone number has no account.
				JSONObject resultObject = JSONObject.parseObject(result);
				String acountID = (String) resultObject.get("ReturnValue");
				if ("-1".equals(acountID)) {
					CommonUtil.showToast(R.string.tip_register_no, Toast.LENGTH_SHORT);
				} else {
					String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
					// Replaces the field before DoLogin, so the stored passWord is the value
					// returned by setStr, not the typed text.
					passWord = CommonUtil.setStr(userName, passWord);
					NetWorkUtils.getResultDoPost(context, "DoLogin", MyConst.argNameLogin, new Object[] { userName,
							passWord, deviceID }, onPostListener, TYPE_LOGIN);
				}
				break;
		  }
		}

		@Override
		public void onFailure(String result, int requestType) {
			super.onFailure(result, requestType);
			progressUtil.dismissProgress();
			// Only DoLogin and third-party login failures get a toast; a failed account check just
			// closes the progress dialog.
			switch (requestType) {
			case TYPE_LOGIN:
				CommonUtil.showToast("登录失败", Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	private void weiboLogin(User user) {
		openid = user.id;
		nickName = user.screen_name;
		String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
		SP.putStringSP(context, "head_url", user.profile_image_url);
		// Uses TYPE_LOGIN so the reply goes through the same storage and navigation as a password
		// login.
		NetWorkUtils.getResultDoPost(this, "ThirdPartRegister", MyConst.argNameThirdLogin, new Object[] { openid, "01", nickName,
				deviceID, user.profile_image_url }, onPostListener, TYPE_LOGIN);
	}

	// 跳转
	private void nextPage() {
		// pageName is a full class name; when it is given, LoginLauncherActivity is finished and
		// that class is opened instead of returning a result.
		if (!TextUtils.isEmpty(pageName)) {
			Intent intent = new Intent();
			AppManager.getAppManager().finishActivity(LoginLauncherActivity.class);
			intent.setClassName(context, pageName);
			startActivity(intent);
		} else {
			setResult(RES_CODE_LOGIN);
		}
		CommonUtil.showToast(R.string.tip_success_login, Toast.LENGTH_SHORT);
		this.finish();
	}

	private boolean checkUserName() {
		// Trims spaces and stores the value in userName, which login and the later steps use.
		userName = et_userName.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkCellPhone(userName)) {
			CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

	private boolean checkPwd() {
		// Sets passWord as a side effect, so it must run before the check-phone step rewrites it.
		passWord = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(passWord)) {
			CommonUtil.showToast(R.string.hint_input_pwd, Toast.LENGTH_SHORT);
		} else if (!CommonUtil.isValidatePasswd(passWord)) {
			CommonUtil.showToast(R.string.txt_pwd_rule, Toast.LENGTH_SHORT);
		} else {
			return true;
		}
		return false;
	}

	@Override
	public String setPageName() {
		return getResources().getString(R.string.btn_login);
	}
}
