/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), written for this project: the message of a
 * Weibo share.
 */
package com.sina.weibo.sdk.api;

/**
 * The SDK's message also carries text and image objects.
 */
public class WeiboMultiMessage {

	public WebpageObject mediaObject;
}
