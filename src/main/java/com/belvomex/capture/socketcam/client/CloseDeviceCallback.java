/*
 * Completion handler for a device close request. When any reply arrives, it removes the closed
 * device from its owner's devices map, keyed by the device's index, whatever the reply holds.
 */
package com.belvomex.capture.socketcam.client;

import com.fullstory.FS;
import com.belvomex.capture.jrpc.ResponseHandler;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.capture.troy.TroyMessage;

public final class CloseDeviceCallback implements ResponseHandler {
    public final TroyMessage device;
    public final SocketCamClient owner;

    public CloseDeviceCallback(SocketCamClient socketCamClient, TroyMessage troyMessage) {
        this.owner = socketCamClient;
        this.device = troyMessage;
    }

    @Override
    public final void handle(RpcMessage rpcMessage) {
        FS.log_d("a", "SocketCam: closeDevice : done");
        this.owner.devices.remove(Integer.valueOf(this.device.index));
    }
}
