// Plain stand-in for the camera's P2P link (a device, not rebuilt here): see README.md. It
// takes each call and logs it under the tag P2PHandler; the camera's answers reach the app as the
// broadcasts (com.elvavik.vcareeuRET_..., ACK_RET_...) that the fragments listen for.
package com.p2p.core;

import android.util.Log;

public class P2PHandler {
    private static final String TAG = "P2PHandler";
    private static final P2PHandler instance = new P2PHandler();

    public static P2PHandler getInstance() {
        return instance;
    }

    public void getDeviceVersion(String contactId, String password, int index) {
        Log.i(TAG, "getDeviceVersion " + contactId);
    }

    public void checkDeviceUpdate(String contactId, String password, int index) {
        Log.i(TAG, "checkDeviceUpdate " + contactId);
    }

    public void doDeviceUpdate(String contactId, String password, int index) {
        Log.i(TAG, "doDeviceUpdate " + contactId);
    }

    public void cancelDeviceUpdate(String contactId, String password, int index) {
        Log.i(TAG, "cancelDeviceUpdate " + contactId);
    }
}
