/*
 * Wraps the WifiManager of the application context, for reading the current connection and the
 * saved and scanned networks, and for adding and joining a network.
 */
package com.elvavik.vcareeu.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The Wi-Fi calls the gateway setup makes, over WifiManager.
 */
public class WifiAdmin {
	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public List<WifiConfiguration> getConfiguratedList() {
		return wifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getScanResultList() {
		return wifiManager.getScanResults();
	}

	public boolean connectWifi(int networkId) {
		return wifiManager.enableNetwork(networkId, true);
	}

	public void addNetwork(WifiConfiguration configuration) {
		// addNetwork returns the new network's id, or -1 when the system refuses it. That id goes
		// straight to enableNetwork with true, which also disables the other networks.
		connectWifi(wifiManager.addNetwork(configuration));
	}

	/**
	 * An open network with this SSID.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid) {
		WifiConfiguration configuration = new WifiConfiguration();
		// WifiConfiguration wants the SSID in double quotes; for ssid Home the stored value is
		// "Home" with its quotes.
		configuration.SSID = "\"" + ssid + "\"";
		// KeyMgmt.NONE with no key set makes this an open network.
		configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return configuration;
	}
}
