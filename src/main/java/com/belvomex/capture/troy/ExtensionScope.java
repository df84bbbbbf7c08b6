/*
 * Gives the two scopes as lower-case text, so LOCAL is sent as "local" and GLOBAL as "global",
 * whatever the device's locale.
 */
package com.belvomex.capture.troy;

/**
 * Where the SocketCam devices are offered: to the application that started the extension only, or
 * to every Capture client on the device. It is sent as the "scope" of troyopenreverseclient.
 */
public enum ExtensionScope {
    LOCAL,
    GLOBAL;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
