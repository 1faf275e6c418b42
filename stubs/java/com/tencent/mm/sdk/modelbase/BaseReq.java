/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, the package names before "opensdk"), written
 * for this project: a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * No checkArgs here, unlike the real class.
 */
public abstract class BaseReq {

	public String transaction;

	/** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX). */
	public abstract int getType();
}
