/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, the package names before "opensdk"), written
 * for this project: the message of a WeChat share.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

	/**
	 * Empty here, unlike the real interface with serialize and checkArgs.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
