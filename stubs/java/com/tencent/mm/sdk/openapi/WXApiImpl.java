/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, the package names before "opensdk"), written
 * for this project. It plays an installed, up-to-date WeChat that agrees at once: sendReq answers
 * the way the WeChat app does, by starting <package>.wxapi.WXEntryActivity with the answer in
 * the Intent's extras (for a sign-in an authorization code made here and the request's state,
 * for a share a done share); handleIntent rebuilds the answer and hands it to the handler.
 * The WeChat user is one per device: each code is new, "<user>.<random>", and the WeChat OAuth
 * stand-in of the server replacement makes the user's openid from the part before the dot.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.CRC32;

class WXApiImpl implements IWXAPI {

	/** BaseReq/BaseResp type of a sign-in. */
	private static final int COMMAND_SENDAUTH = 1;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

	private final Context mContext;

	WXApiImpl(Context context) {
		mContext = context;
	}

	@Override
	public boolean registerApp(String appId) {
		// Always true; the real SDK registers the app with WeChat and can fail.
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true; the real SDK checks for the WeChat app.
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		// Always true, for any WeChat version.
		return true;
	}

	/**
	 * Fields go unchecked, so a request the real checkArgs rejects is still sent here.
	 */
	@Override
	public boolean sendReq(BaseReq req) {
		String packageName = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
		if (req instanceof SendAuth.Req) {
			intent.putExtra(EXTRA_CODE, deviceUser() + "." + UUID.randomUUID().toString().replace("-", ""));
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
		}
		mContext.startActivity(intent);
		return true;
	}

	/** The device's WeChat user, derived from the device and the app as the Weibo stand-in does. */
	private String deviceUser() {
		String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null) {
			device = Build.FINGERPRINT;
		}
		CRC32 crc = new CRC32();
		crc.update((device + mContext.getPackageName()).getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(crc.getValue());
	}

	/**
	 * Only onResp is called; the real SDK also sends WeChat's requests to onReq.
	 */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		BaseResp resp;
		if (intent.getIntExtra(EXTRA_TYPE, 0) == COMMAND_SENDAUTH) {
			SendAuth.Resp authResp = new SendAuth.Resp();
			authResp.code = intent.getStringExtra(EXTRA_CODE);
			authResp.state = intent.getStringExtra(EXTRA_STATE);
			resp = authResp;
		} else {
			resp = new SendMessageToWX.Resp();
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
		handler.onResp(resp);
		return true;
	}
}
