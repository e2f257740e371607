// Stand-in for the HiFlying SmartLink library (not served by any registry): see README.md.
// It sends "ssid\npassword" (UTF-8) by UDP to smartlink.host:smartlink.port (system properties,
// default 255.255.255.255:49999) once a second, and reads each module's reply "ip,mac".
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class MulticastSmartLinker implements ISmartLinker {
    private static final String HOST = System.getProperty("smartlink.host", "255.255.255.255");
    private static final int PORT = Integer.getInteger("smartlink.port", 49999);
    private static final MulticastSmartLinker instance = new MulticastSmartLinker();

    private volatile OnSmartLinkListener listener;
    private DatagramSocket socket;

    public static MulticastSmartLinker getInstance() {
        return instance;
    }

    /** The real library mixes several encodings; this replacement sends one, whatever the type. */
    public void setMixType(int mixType) {
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(Context context, String password, String ssid) throws Exception {
        stop();
        final DatagramSocket linking = new DatagramSocket();
        socket = linking;
        linking.setBroadcast(true);
        linking.setSoTimeout(1000);
        byte[] data = (ssid + "\n" + password).getBytes("UTF-8");
        final DatagramPacket request = new DatagramPacket(data, data.length, InetAddress.getByName(HOST), PORT);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                // Sends and listens until stop() closes the socket; this stub never calls
                // onTimeOut, unlike the library, which calls it when its timeout period passes.
                while (!linking.isClosed()) {
                    try {
                        linking.send(request);
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        linking.receive(reply);
                        String[] fields = new String(reply.getData(), 0, reply.getLength(), "UTF-8").trim().split(",");
                        if (fields.length < 2) {
                            continue;
                        }
                        final SmartLinkedModule module = new SmartLinkedModule(fields[0], fields[1]);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                OnSmartLinkListener current = listener;
                                if (current != null && !linking.isClosed()) {
                                    current.onLinked(module);
                                }
                            }
                        });
                    } catch (SocketTimeoutException e) {
                        // no module answered yet: send again
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    @Override
    public void stop() {
        if (socket != null) {
            socket.close();
        }
    }
}
