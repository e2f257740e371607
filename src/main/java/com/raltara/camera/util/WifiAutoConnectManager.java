package com.raltara.camera.util;

import android.net.wifi.WifiManager;

/**
 * Holds the WifiManager that AP mode's hotspot connection goes through; RouteProvingActivity
 * makes one on its first AP-mode start.
 */
public class WifiAutoConnectManager
{
    private final WifiManager wifiManager;

    private WifiAutoConnectManager(WifiManager wifiManager)
    {
        this.wifiManager = wifiManager;
    }

    /**
     * Each call makes a new holder; nothing here keeps a single instance.
     */
    public static WifiAutoConnectManager newInstance(WifiManager wifiManager)
    {
        return new WifiAutoConnectManager(wifiManager);
    }
}
