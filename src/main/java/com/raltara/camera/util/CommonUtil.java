package com.raltara.camera.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class CommonUtil
{
    /**
     * The SSID of the current Wi-Fi network, without its quotes.
     */
    public static String getSSID(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports the SSID in quotes, "MyNet"; every quote is removed, giving MyNet.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }
}
