/*
 * Reads the phone's Wi-Fi MAC address from the connection info of the WifiManager, which is looked
 * up through the application context.
 */
package com.elvavik.vcareeu.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MACTools {

	/**
	 * This phone's Wi-Fi MAC address.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
