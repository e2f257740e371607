// Stand-in for the HiFlying SmartLink library (not served by any registry): see README.md.
package com.hiflying.smartlink;

/** A Wi-Fi module that answered SmartLink: its IP and MAC. */
public class SmartLinkedModule {
    private final String moduleIP;
    private final String mac;

    public SmartLinkedModule(String moduleIP, String mac) {
        this.moduleIP = moduleIP;
        this.mac = mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }

    public String getMac() {
        return mac;
    }
}
