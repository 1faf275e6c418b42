/*
 * Starts push registration with the API key read from the app's meta-data.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;

/**
 * 百度推送
 */
public class PushUtils {
    /**
     * 初始化百度推送通知
     *
     * @param appCon 上下文
     */
    public static void initPush(Context appCon) {
        appCon.getResources();
        appCon.getPackageName();
        String api_key = CommonUtil.getMetaValue(appCon, "api_key");
        // The fixed key string is used whenever the "api_key" meta-data entry is missing or empty.
        if (TextUtils.isEmpty(api_key)) {
            api_key = "YOUR_BAIDU_PUSH_API_KEY";
        }
        PushManager.startWork(appCon, 0, api_key);
    }
}
