package com.valdelix.baselibrary.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens TCP connections to the device over the Wi-Fi link.
 */
public class NetworkTransportControl {

    private static final NetworkTransportControl mInstance = new NetworkTransportControl();

    public static NetworkTransportControl getInstance() {
        return mInstance;
    }

    /**
     * Connects to ip:port, failing with an IOException when no connection is made within timeout ms.
     */
    public Socket createWifiSocket(String ip, int port, int timeout) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), timeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
