// Stand-in for StarIO Extension's disconnect thread (Star printer SDK, not served), shrunk to e: closes the manager's port, then reports.
package com.starmicronics.starioextension;

import java.io.IOException;
import java.net.Socket;

public final class e extends Thread {
    private final StarIoExtManager manager;
    private final boolean notify;
    private final S callback;

    public e(StarIoExtManager manager, boolean notify, S callback) {
        this.manager = manager;
        this.notify = notify;
        this.callback = callback;
    }

    @Override
    public void run() {
        Socket port;
        synchronized (manager.t_2) {
            port = manager.c;
            manager.c = null;
        }
        if (port != null) {
            try {
                port.close();
            } catch (IOException ignored) {
            }
        }
        if (notify) {
            callback.onDisconnected();
        }
    }
}
