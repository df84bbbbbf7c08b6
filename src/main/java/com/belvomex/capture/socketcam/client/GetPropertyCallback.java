/*
 * Pairs the owning SocketCamClient with the handle a getproperty answer belongs to; both are final
 * and fixed when the object is built.
 */
package com.belvomex.capture.socketcam.client;

/**
 * Where the answer to a getproperty request for a handle no device was opened under goes: the
 * client replies for that handle itself.
 */
public final class GetPropertyCallback {
    public final SocketCamClient owner;
    public final int handle;

    public GetPropertyCallback(SocketCamClient owner, int handle) {
        this.owner = owner;
        this.handle = handle;
    }
}
