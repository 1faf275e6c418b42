/*
 * Working replacement for xUtils 2 (com.lidroid.xutils), written for this project: holds the
 * request methods the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * xUtils also lists PUT, DELETE, HEAD and others.
	 */
	public static enum HttpMethod {
		GET, POST
	}
}
