/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, the package names before "opensdk"), written
 * for this project: a web page to share on WeChat.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * No url-taking constructor here.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
