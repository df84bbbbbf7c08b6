/*
 * Treats any reply to a close request, success or transport error, as the end of the transport,
 * and calls the session's onTransportClosed either way without reading the body.
 */
package com.belvomex.capture.socketcam.rpc;

import com.belvomex.capture.rpc.ResponseListener;

public final class TransportCloseResponseHandler implements ResponseListener {
    public final SocketCamSession session;

    public TransportCloseResponseHandler(SocketCamSession session) {
        this.session = session;
    }

    @Override
    public final void onError() {
        this.session.onTransportClosed();
    }

    @Override
    public final void onResponse(String str) {
        this.session.onTransportClosed();
    }
}
