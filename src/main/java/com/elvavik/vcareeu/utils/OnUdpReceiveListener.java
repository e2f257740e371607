/*
 * Callback that UDPSocket's receiving thread calls with each datagram's text, on that thread and
 * not the main one.
 */
package com.elvavik.vcareeu.utils;

public interface OnUdpReceiveListener {
	void onReceive(String data);
}
