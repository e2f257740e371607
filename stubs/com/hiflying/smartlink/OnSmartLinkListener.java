// Stand-in for the HiFlying SmartLink library (not served by any registry): see README.md.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
