/*
 * Working replacement for xUtils 2 (com.lidroid.xutils), written for this project: the reply
 * handed to RequestCallBack.onSuccess (the body text, or the downloaded File).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result, where xUtils' ResponseInfo also carries statusCode and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
