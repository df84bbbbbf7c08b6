/*
 * Logs the outcome of property replies sent by SocketCamSession and takes no other action; success
 * and error differ only in what is logged, and the response body is never read.
 */
package com.belvomex.capture.socketcam.rpc;

import com.fullstory.FS;
import com.belvomex.capture.rpc.ResponseListener;

import io.sentry.android.core.SentryLogcatAdapter;

public final class TroyGetSetResponseHandler implements ResponseListener {
    @Override
    public final void onError() {
        SentryLogcatAdapter.e("e", "SocketCam: troyGetSetResponse error");
    }

    @Override
    public final void onResponse(String str) {
        FS.log_d("e", "SocketCam: troyGetSetResponse success");
    }
}
