/*
 * Formats the device's current Wi-Fi IPv4 address as dotted text.
 */
package com.talsalin.gamepea.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class IPSeeker {

	/**
	 * wifi 的 IP 地址, 没有连上 wifi 时为 null
	 */
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		}
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
