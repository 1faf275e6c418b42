package com.solretec.luckdraw.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.Calendar;

/**
 * Countdown view built on DigitalClock. The text shows time left until endTime and is refreshed
 * once per second. It starts only when setEndTime is called.
 */
public class CustomDigitalClock extends DigitalClock {
	Calendar mCalendar;

	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;
	private String mFormat;
	// 抽奖是否已结束
	private boolean stop = false;
	private long endTime;
	private ClockListener mClockListener;

	public CustomDigitalClock(Context context) {
		super(context);

		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);

		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// The observer watches the whole Settings.System tree, so any system setting change
		// re-reads the 12/24-hour choice. It is registered while the view is attached.
		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
		
		this.mTickerStopped = false;
		mHandler = new Handler();
	}

	/**
	 * Not calling super keeps the inherited clock from starting, so nothing else overwrites the
	 * countdown text. Only the format observer is registered here, until onDetachedFromWindow.
	 */
	@Override
	protected void onAttachedToWindow() {
		// 不启动系统时钟，计时由setEndTime启动
		getContext()
				.getContentResolver()
				.registerContentObserver(Settings.System.CONTENT_URI, true,
						mFormatChangeObserver);
	}

	/**
	 * time is in seconds. Only the day count is not zero-padded: 90061 gives "剩余时间：1天01小时01分01秒".
	 */
	public static String dealTime(long time) {
		StringBuffer returnString = new StringBuffer();

		long day = time / (24 * 60 * 60);// 天数
		long hours = (time % (24 * 60 * 60)) / (60 * 60);// 小时
		long minutes = (time % (24 * 60 * 60)) % (60 * 60) / 60;// 分钟
		long second = (time % (24 * 60 * 60)) % (60 * 60) % 60;// 秒

		String dayStr = String.valueOf(day);
		String hoursStr = timeStrFormat(String.valueOf(hours));
		String minutesStr = timeStrFormat(String.valueOf(minutes));
		String secondStr = timeStrFormat(String.valueOf(second));

		returnString.append("剩余时间：").append(dayStr + "天")
				.append(hoursStr + "小时").append(minutesStr + "分")
				.append(secondStr + "秒");

		return returnString.toString();
	}

	private static String timeStrFormat(String timeStr) { // 字符串格式化，个位的在前面加0
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
		}
		return timeStr;
	}

	/**
	 * The flag makes the next pending tick return without reposting, which ends the loop. Like
	 * onAttachedToWindow it skips DigitalClock's own, and it unregisters the format observer that
	 * onAttachedToWindow registered.
	 */
	@Override
	protected void onDetachedFromWindow() {
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	/**
	 * 设置结束时间
	 * @param endTime 结束时间
	 */
	public boolean setEndTime(long endTime) {
		// endTime is epoch milliseconds. The first tick runs synchronously, so the return value is
		// true only if endTime had already passed at this call.
		this.endTime = endTime;
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				long currentTime = System.currentTimeMillis();
				
				//判断是否到了抽奖前5分钟
				if (currentTime / 1000 == endTime / 1000 - 300 && mClockListener != null) {
					// Fires only when a tick falls in the exact whole second 300 s before endTime,
					// because both sides are truncated to seconds.
					mClockListener.remainFiveMinutes();
				}
				
				long distanceTime = (endTime - currentTime) / 1000;
				
				if (distanceTime <= 0) {
					stop = true;
					setText("剩余时间：0天0小时0分0秒");
					// This sets mTickerStopped. The tick posted below still runs once, but returns
					// at once.
					onDetachedFromWindow();
					if (mClockListener != null) {
						mClockListener.timeEnd();
					}
				} else {
					setText(dealTime(distanceTime));
				}
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Aligns the next tick to the next whole uptime second: now 12345 gives next
				// 13000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
		return stop;
	}
	
	/**
	 * endTime is a decimal string of epoch milliseconds. A non-numeric string throws
	 * NumberFormatException.
	 */
	public String getLeftTime(String endTime) {
		//倒计时
		long endTimeLong = Long.valueOf(endTime);

		long currentTime = System.currentTimeMillis();
		long distanceTime = (endTimeLong - currentTime) / 1000;
		
		if (distanceTime <= 0) {
			return "0天0小时0分0秒";
		} 
			
		return dealTime(distanceTime);
	}

	/**
	 * 判断是否是24小时制
	 */
	private boolean get24HourMode() {
		return android.text.format.DateFormat.is24HourFormat(getContext());
	}

	/**
	 * 设置时间格式
	 */
	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	private class FormatChangeObserver extends ContentObserver {

		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}
	
	/**
	 * 抽奖结束回调接口
	 */
	public interface ClockListener {
		void timeEnd();
		void remainFiveMinutes();
	}
	
	public void setClockListener(ClockListener clockListener) {
		this.mClockListener = clockListener;
	}
}
