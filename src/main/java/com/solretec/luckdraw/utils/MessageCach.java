/*
 * Stamps a message text with the current time and stores it through AppCache; daily messages and
 * win messages go to separate caches.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;

import com.solretec.luckdraw.domain.Message;

public class MessageCach {

	public static void saveDailyMessage(Context context, String messages) {
		Message message = new Message();
		message.setContent(messages);
		// The stamp uses the pattern yyyy/MM/dd HH:mm:ss, which is the one MyDateUtils.isToday
		// parses.
		message.setTime(CommonUtil.getDate("yyyy/MM/dd HH:mm:ss"));
		AppCache.setMessageCache(context, message);
	}

	public static void saveWinMessage(Context context, String messages) {
		Message message = new Message();
		message.setContent(messages);
		message.setTime(CommonUtil.getDate("yyyy/MM/dd HH:mm:ss"));
		AppCache.setInfoCache(context, message);
	}

}
