package net.obmevia.aws.handler.udphandler;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Collections;

/**
 * Finds the home box of an area on the local network: the area GUID is broadcast over UDP on every
 * LAN interface, and the box of that area answers with its status text. The result is then
 * "<box IP>@@<status text>" (the status contains "Success" when the box accepts).
 */
public class HomeBoxUDPHandler implements UDPHandlerListener {
    private static final String TAG = "HomeBoxUDPHandler";
    private static final int PORT = 50443;
    private static final int TIMEOUT_MS = 3000;

    private final String areaguid;
    private String result = null;

    public HomeBoxUDPHandler(String areaguid) {
        this.areaguid = areaguid;
    }

    @Override
    public void udpExecute() throws Exception {
        result = null;
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] request = areaguid.getBytes("UTF-8");
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getBroadcast() != null) {
                        socket.send(new DatagramPacket(request, request.length, ia.getBroadcast(), PORT));
                    }
                }
            }
            byte[] buf = new byte[1024];
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            socket.receive(reply);
            result = reply.getAddress().getHostAddress() + "@@" + new String(buf, 0, reply.getLength(), "UTF-8").trim();
        } catch (SocketTimeoutException e) {
            Log.d(TAG, "no home box answered for " + areaguid);
        } finally {
            socket.close();
        }
    }

    @Override
    public Object getResult() {
        return result;
    }
}
