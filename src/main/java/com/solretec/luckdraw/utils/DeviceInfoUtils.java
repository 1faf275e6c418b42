/*
 * Reads network and device details: the Wi-Fi IPv4 address, the first non-loopback IPv4 address on
 * any interface, the Wi-Fi MAC, the maker and model, and the OS release.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息（埋点上报用）
 */
public class DeviceInfoUtils {

	/**
	 * WIFI下的IP地址
	 */
	public static String IPAddressWIFI(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * 移动网络下的IP地址
	 */
	public static String IPAddressGPRS() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// A four-byte address is IPv4, so IPv6 addresses are skipped; the first match
					// wins, in whatever order the interfaces are listed.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Returns an empty string, not null, when nothing matches or the listing fails.
		return "";
	}

	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	/**
	 * 厂商和型号
	 */
	public static String manufacturers_Model() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 系统版本
	 */
	public static String getOpsVersion() {
		return Build.VERSION.RELEASE;
	}
}
