/*
 * Stand-in for the Weibo SDK's user model (com.sina.weibo.sdk.openapi.models), written for this
 * project: the fields of a Weibo user the app reads. Also filled by fastjson as a bean.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String screen_name;
	public String profile_image_url;

	/**
	 * The user of a users/show.json reply, or null when the text is empty or not a JSON object.
	 */
	public static User parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			User user = new User();
			user.id = jsonObject.optString("id", "");
			user.screen_name = jsonObject.optString("screen_name", "");
			user.profile_image_url = jsonObject.optString("profile_image_url", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
