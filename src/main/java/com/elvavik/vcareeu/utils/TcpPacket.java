package com.elvavik.vcareeu.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/**
 * The "is new" query for one gateway: the gateway answers "000OK" when it has not been bound to
 * the server yet.
 */
public class TcpPacket {

	private final String mac;
	private final String serverIp;

	/**
	 * context is not kept; only mac and serverIp go into the query.
	 */
	public TcpPacket(Context context, String mac, String serverIp) {
		this.mac = mac;
		this.serverIp = serverIp;
	}

	public ByteArrayOutputStream getHexIsNewBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] query = ("ISNEW," + mac + "," + serverIp).getBytes();
		out.write(query, 0, query.length);
		return out;
	}
}
