package com.elvavik.vcareeu.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Searches the gateway in AP mode: sends to port 48899 of the broadcast address and hands each
 * reply to the listener.
 */
public class UDPSocket {

	/** The discovery address; the system property udp.broadcast.address overrides it. */
	public static final String BROADCAST_ADDRESS = System.getProperty("udp.broadcast.address", "255.255.255.255");
	private static final int PORT = 48899;

	private DatagramSocket socket;
	private OnUdpReceiveListener listener;

	public void setListener(OnUdpReceiveListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds a socket, then hands each datagram it receives to the listener until
	 * stopUDPSocket.
	 */
	public void startUDPSocket() {
		try {
			// The system picks the local port, and replies come back to it.
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// A final local, so the thread keeps this socket even if socket is assigned again.
		final DatagramSocket receiving = socket;
		new Thread() {
			@Override
			public void run() {
				// A reply longer than 1024 bytes is cut at 1024.
				byte[] buffer = new byte[1024];
				while (!receiving.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						receiving.receive(packet);
						if (listener != null) {
							listener.onReceive(new String(packet.getData(), 0, packet.getLength()));
						}
					} catch (IOException e) {
						// close in stopUDPSocket makes receive throw, which ends the thread.
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * startUDPSocket must have run first; socket is null until then.
	 */
	public void sendMessage(String message) {
		try {
			byte[] data = message.getBytes();
			socket.send(new DatagramPacket(data, data.length,
					InetAddress.getByName(BROADCAST_ADDRESS), PORT));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopUDPSocket() {
		if (socket != null) {
			socket.close();
		}
	}
}
