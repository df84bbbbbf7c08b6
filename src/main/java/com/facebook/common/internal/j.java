package com.facebook.common.internal;

import com.belvomex.capture.rpc.ResponseListener;

/**
 * Listener for troynotifyevent replies, which carry nothing the client acts on.
 */
public final class j implements ResponseListener {
    @Override
    public void onResponse(String res) {
    }

    @Override
    public void onError() {
    }
}
