/*
 * Stand-in for the Weibo SDK's error model (com.sina.weibo.sdk.openapi.models), written for this
 * project: the error of a Weibo open-API reply.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error;
	public String error_code;

	/**
	 * The error of a reply such as {"error":"...","error_code":21327}, or null when the text is
	 * empty or not a JSON object.
	 */
	public static ErrorInfo parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			ErrorInfo errorInfo = new ErrorInfo();
			errorInfo.error = jsonObject.optString("error");
			errorInfo.error_code = jsonObject.optString("error_code");
			return errorInfo;
		} catch (JSONException e) {
			return null;
		}
	}
}
