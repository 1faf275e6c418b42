/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, the package names before "opensdk"), written
 * for this project: WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Lacks the real errStr and transaction fields.
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	/** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX). */
	public abstract int getType();
}
