/*
 * Sorts the active network connection into this class's own codes: none, Wi-Fi, or mobile by
 * generation. checkNet reduces that to yes or no by testing only for the none code.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetCheckUtil {

	public final static int NETWORK_TYPE_MOBILE_NONE = -1;
	public final static int NETWORK_TYPE_MOBILE_OTHER = 20;
	public final static int NETWORK_TYPE_MOBILE_2G = 21;
	public final static int NETWORK_TYPE_MOBILE_3G = 22;
	public final static int NETWORK_TYPE_MOBILE_4G = 23;

	public final static int NETWORK_TYPE_WIFI = 1;

	public static boolean checkNet(Context context) {
		// A connection that is still being set up counts as available, because getNetType accepts
		// connecting as well as connected.
		if (getNetType(context) == NETWORK_TYPE_MOBILE_NONE) {
			return false;
		}
		return true;
	}

	public static int getNetType(Context context) {

		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// Null means there is no default network, and a network that is neither connected nor
		// connecting is treated the same way.
		if (info == null || !info.isConnectedOrConnecting()) {
			return NETWORK_TYPE_MOBILE_NONE;
		}

		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_TYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return NETWORK_TYPE_MOBILE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return NETWORK_TYPE_MOBILE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NETWORK_TYPE_MOBILE_4G;
			// Mobile subtypes not listed, such as HSPA or unknown, fall back to OTHER.
			default:
				return NETWORK_TYPE_MOBILE_OTHER;
			}
		// Connection types other than Wi-Fi and mobile, such as Ethernet, also report OTHER, so
		// OTHER does not by itself mean mobile.
		default:
			return NETWORK_TYPE_MOBILE_OTHER;
		}
	}

}
