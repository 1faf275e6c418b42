package com.solretec.luckdraw;

/**
 * 统计上报接口的参数名（与NetTracking传入的参数值顺序相同）
 */
public class Tracking {

	/** 运行信息上报 */
	public static String[] argSaveDeviceRunInfo = { "IP", "AppID", "ProductOSType", "ChannelID", "DeviceID",
			"DeviceMac", "DeviceType", "ProductOSVersion", "ProductResolution", "ProductVersion", "CallTime",
			"Token" };

	/** 退出信息上报 */
	public static String[] argSaveDeviceExitInfo = { "IP", "AppID", "ProductOSType", "ChannelID", "DeviceID",
			"DeviceExitTime", "Token" };
}
