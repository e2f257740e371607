// Stand-in for the EasySdk Wi-Fi configuration library (not served by any registry): see
// README.md. It sends the bytes it is given by UDP to easysdk.host:easysdk.port (system
// properties, default 255.255.255.255:49998) once a second until a device replies, and keeps
// the reply for chek_data().
package yhq.jad.easysdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class EasySdk {
    private static final String HOST = System.getProperty("easysdk.host", "255.255.255.255");
    private static final int PORT = Integer.getInteger("easysdk.port", 49998);

    private DatagramSocket socket;
    private volatile byte[] reply;

    /** Sends data, of which len is the length the caller counts, until a reply comes or Stop(). */
    public void Start(byte[] data, int len) {
        Stop();
        reply = null;
        try {
            final DatagramSocket sending = new DatagramSocket();
            socket = sending;
            sending.setBroadcast(true);
            sending.setSoTimeout(1000);
            final DatagramPacket request = new DatagramPacket(data, data.length, InetAddress.getByName(HOST), PORT);
            new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    while (!sending.isClosed()) {
                        try {
                            sending.send(request);
                            sending.receive(answer);
                            reply = Arrays.copyOf(answer.getData(), answer.getLength());
                            return;
                        } catch (SocketTimeoutException e) {
                            // nothing yet: send again
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The device's reply, once; null until it has come. */
    public byte[] chek_data() {
        byte[] data = reply;
        reply = null;
        return data;
    }

    public void Stop() {
        if (socket != null) {
            socket.close();
        }
    }
}
