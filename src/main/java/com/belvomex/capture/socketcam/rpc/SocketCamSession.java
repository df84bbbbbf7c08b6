/*
 * Holds the per-connection state of a SocketCam link: the device handle, the id of the pending
 * open request and a rolling request counter, along with the transport and the SocketCamClient it
 * reports to. The open and close reply handlers call back into it. handleConnectionFailure records
 * the error and disconnects the client, and onTransportClosed stops event polling and reports the
 * disconnect. Outgoing JSON-RPC 2.0 requests are built here and posted through httpTransport, each
 * with a fresh id from nextRequestId.
 */
package com.belvomex.capture.socketcam.rpc;

import android.content.Context;

import androidx.emoji2.text.q;

import com.facebook.common.internal.j;
import com.fullstory.FS;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Settings2;
import com.belvomex.capture.TroyEvent;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.capture.socketcam.client.SocketCamClient;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.TroyCode;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;
import java.util.EventListener;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketCamSession implements EventListener {
    /**
     * deviceHandle holds this value when no device is open; it starts at this value and is reset
     * to it when the transport closes.
     */
    public static final int NO_HANDLE = 0;
    /**
     * The reference is weak so the session does not keep a Context alive, and every reader must
     * cope with get() returning null.
     */
    public final WeakReference<Context> contextRef;
    public int deviceHandle = 0;
    public final ExtensionScope extensionScope;
    public final HttpRpcClient httpTransport;
    public final q jsonParser;
    /**
     * OpenDeviceResponseHandler accepts only replies whose id equals this value.
     */
    public int openRequestId;
    public int requestCounter;
    public final int sessionId;
    public final SocketCamClient socketCamClient;

    public SocketCamSession(q jsonParser, HttpRpcClient httpRpcClient, SocketCamClient socketCamClient, int sessionId, ExtensionScope extensionScope, WeakReference weakReference) {
        this.jsonParser = jsonParser;
        this.httpTransport = httpRpcClient;
        this.socketCamClient = socketCamClient;
        this.sessionId = sessionId;
        this.extensionScope = extensionScope;
        // The counter starts at 1, so the first nextRequestId call returns 3.
        this.requestCounter = 1;
        this.contextRef = weakReference;
    }

    public static void logJsonException(JSONException e) {
        SentryLogcatAdapter.e("e", "SocketCam: JSONException", e);
    }

    /**
     * Adds 2 and wraps to 1 once the total passes 999, so ids are odd and lie in 1 to 999. For
     * example, 997 gives 999, and the following call reaches 1001, which wraps and returns 1.
     */
    public final int nextRequestId() {
        int i = this.requestCounter + 2;
        this.requestCounter = i;
        if (i > 999) {
            this.requestCounter = 1;
        }
        return this.requestCounter;
    }

    public final void handleConnectionFailure(RpcError rpcError) {
        int code = rpcError.code;
        String message = rpcError.message;
        FS.log_d("e", "SocketCam: handleConnectionFailure : error code : " + code + " message : " + message);
        SocketCamClient client = this.socketCamClient;
        client.getClass();
        FS.log_d("a", "SocketCam: onConnectionFailure");
        // Only code -32500 is considered for a retry; every other code goes straight to recording
        // the error and disconnecting.
        if (code == -32500) {
            try {
                int attempts = client.connectAttempts;
                // A retry happens only when connectAttempts is 0 or less. It sleeps
                // connectAttempts × 100 ms, re-establishes the connection and returns without
                // disconnecting.
                if (attempts <= 0) {
                    int delay = attempts * 100;
                    FS.log_d("a", "SocketCam: Retrying connection after " + delay + " millisecond delay");
                    Thread.sleep((long) delay);
                    client.establishRpcConnection();
                    return;
                }
                FS.log_d("a", "SocketCam: Not retrying connection");
                if (client.connectAttempts >= 0) {
                    FS.log_d("a", "SocketCam: Still unable to connect after 0 retries");
                }
            } catch (InterruptedException ignored) {
            }
        }
        // This point is reached for non-retry codes, when no retry is made, or when the retry
        // sleep is interrupted. onTransportClosed later passes lastError to updateConnectionState
        // and then clears it.
        client.lastError = new CaptureError(code, message);
        client.disconnect2();
    }

    /**
     * Resets the session after the transport closes. It clears the handle, detaches the event
     * stream, cancels the stream's pending calls and poll task, and reports the disconnect along
     * with any stored error.
     */
    public final void onTransportClosed() {
        FS.log_d("e", "SocketCam: onTransportClosed");
        this.deviceHandle = 0;
        HttpRpcClient httpRpcClient = this.httpTransport;
        httpRpcClient.getClass();
        HttpRpcClient.logger.finer("unsubscribe() called");
        HttpRpcClient.EventStream eventStream = httpRpcClient.eventClient;
        eventStream.session = null;
        // The dispatcher of the event stream's client cancels its in-flight and queued calls
        // before the poll task is stopped.
        eventStream.client.dispatcher().cancelAll();
        Future future = eventStream.pollTask;
        if (future != null) {
            future.cancel(true);
            // Clearing pollTask lets OpenDeviceResponseHandler start a fresh poll on the next
            // successful open.
            eventStream.pollTask = null;
        }
        SocketCamClient client = this.socketCamClient;
        client.getClass();
        FS.log_d("a", "SocketCam: onDisconnected");
        client.updateConnectionState(0, client.lastError);
        // lastError is used once, so a later disconnect with no new failure reports null.
        client.lastError = null;
    }

    /**
     * Reports the transport closed when no device handle is open, so there is nothing to send.
     */
    public final void notifyClosed() {
        onTransportClosed();
    }

    /**
     * Sends a troynotifyevent request carrying device handle i and the event's JSON; the reply
     * goes to a new j instance.
     */
    public final void sendTroyEvent(int i, TroyEvent troyEvent) {
        FS.log_d("e", "SocketCam: sendData : troyEvent " + troyEvent);
        String str = null;
        FS.log_d("e", "SocketCam: createTroyDataEvent");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("handle", i);
            jsonObject.put("event", troyEvent.toJson());
        } catch (JSONException e) {
            logJsonException(e);
        }
        // Each send draws a new id and advances the counter shared with
        // sendGetOrSetPropertyResponse.
        Integer valueOf = Integer.valueOf(nextRequestId());
        this.jsonParser.getClass();
        try {
            str = new JSONObject().put("id", valueOf).put("jsonrpc", "2.0").put("method", "troynotifyevent").put("params", jsonObject).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the envelope failed, str is still null at this point and null is what gets
        // logged and sent.
        FS.log_d("e", "SocketCam: sendData : req " + str);
        this.httpTransport.send(str, new j());
    }

    /**
     * Sends a property reply whose method name is str, for handle i. A non-null troyCode adds an
     * error object with its code and message. TroyGetSetResponseHandler only logs the outcome.
     */
    public final void sendGetOrSetPropertyResponse(String str, int i, Settings2 settings2, TroyCode troyCode) {
        FS.log_d("e", "SocketCam: sendGetOrSetPropertyResponse : method = ".concat(str));
        int nextRequestId = nextRequestId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("handle", i);
            jsonObject.put("property", settings2.toJson());
            if (troyCode != null) {
                troyCode.getClass();
                JSONObject errorJson = new JSONObject();
                errorJson.put("code", troyCode.code);
                errorJson.put("message", troyCode.message);
                jsonObject.put("error", errorJson);
            }
        } catch (JSONException e) {
            logJsonException(e);
        }
        Integer valueOf = Integer.valueOf(nextRequestId);
        this.jsonParser.getClass();
        String request = null;
        try {
            request = new JSONObject().put("id", valueOf).put("jsonrpc", "2.0").put("method", str).put("params", jsonObject).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.httpTransport.send(request, new TroyGetSetResponseHandler());
    }
}
