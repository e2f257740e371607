// Stand-in for the HiFlying SmartLink library (not served by any registry): see README.md.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /** Sends the Wi-Fi's SSID and password until stop(); each module that answers reaches the listener. */
    void start(Context context, String password, String ssid) throws Exception;

    void stop();
}
