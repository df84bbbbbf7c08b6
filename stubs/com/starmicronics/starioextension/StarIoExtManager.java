// Stand-in for StarIO Extension's StarIoExtManager (Star printer SDK, not served; shrunk member names kept): holds the printer port, a TCP connection to "TCP:host[:port]" (port 9100 by default).
package com.starmicronics.starioextension;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class StarIoExtManager {
    /** Listener for printer status. */
    public a a;
    /** The open port, null while disconnected. */
    public Socket c;
    /** Whether the manager keeps the connection (cleared before a disconnect). */
    public boolean h;
    /** Lock for the port and listener. */
    public final Object t_2 = new Object();

    private final String portName;
    private final String portSettings;
    private final int timeoutMillis;
    private final Context context;

    public StarIoExtManager(String portName, String portSettings, int timeoutMillis, Context context) {
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.context = context;
    }

    public void setListener(a listener) {
        synchronized (t_2) {
            this.a = listener;
        }
    }

    /** Opens the port on the calling thread and reports the result. */
    public void connect(IConnectionCallback callback) {
        synchronized (t_2) {
            if (c != null) {
                callback.a(IConnectionCallback.ConnectResult.AlreadyConnected);
                return;
            }
        }
        Socket socket = new Socket();
        try {
            // Only TCP ports connect here. A name such as "BT:00:11:62:AA:BB:CC" keeps its prefix,
            // so the port part "CC" fails to parse, and a numeric last part leaves an unresolvable
            // host; both give Failure, while the SDK also opens Bluetooth and USB ports.
            String address = portName.startsWith("TCP:") ? portName.substring(4) : portName;
            int colon = address.lastIndexOf(':');
            String host = colon > 0 ? address.substring(0, colon) : address;
            int port = colon > 0 ? Integer.parseInt(address.substring(colon + 1)) : 9100;
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
        } catch (IOException | RuntimeException ex) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            callback.a(IConnectionCallback.ConnectResult.Failure);
            return;
        }
        synchronized (t_2) {
            c = socket;
            h = true;
        }
        callback.a(IConnectionCallback.ConnectResult.Success);
    }
}
