/*
 * Working replacement for xUtils 2 (com.lidroid.xutils), written for this project: the error
 * handed to RequestCallBack.onFailure on an IO error or an HTTP status of 400 and above.
 */
package com.lidroid.xutils.exception;

/**
 * Keeps only a message or cause, with no exception code as xUtils' HttpException has.
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
