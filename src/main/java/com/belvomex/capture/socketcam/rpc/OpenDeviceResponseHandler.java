/*
 * Handles the reply to a session's open-device request and ignores replies whose result differs
 * from the session's openRequestId. An error payload is reported through the session's
 * handleConnectionFailure, except code -93, which is thrown as IllegalArgumentException. On
 * success it stores the returned handle and, when the property id matches, saves the property
 * token to CaptureSharedPreferences. It then starts the transport's event poll if none is running,
 * and tells the SocketCamClient it is connected before asking it to open devices.
 */
package com.belvomex.capture.socketcam.rpc;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.emoji2.text.q;

import com.fullstory.FS;
import com.belvomex.capture.Settings2;
import com.belvomex.capture.client.ClientDefaults;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.capture.rpc.ResponseListener;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.capture.socketcam.client.SocketCamClient;
import com.belvomex.capture.socketcam.utilities.CaptureSharedPreferences;
import com.belvomex.utils.LoggingRunnable;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class OpenDeviceResponseHandler implements ResponseListener {
    public final SocketCamSession session;

    public OpenDeviceResponseHandler(SocketCamSession session) {
        this.session = session;
    }

    @Override
    public final void onError() {
        // The failure is reported with an RpcError built by its no-argument constructor, so its
        // code and message are whatever that constructor leaves.
        RpcError rpcError = new RpcError();
        session.handleConnectionFailure(rpcError);
    }

    @Override
    public final void onResponse(String str) {
        SocketCamSession session = this.session;

        FS.log_d("e", "SocketCam: handleResponse : " + str);
        // A null body is only logged and dropped, so the session gets neither a success nor a
        // failure from it.
        if (str == null) {
            return;
        }
        RpcMessage response = q.d(str);
        // The result field must hold an Integer id. A reply with any id other than openRequestId
        // belongs to another request and is ignored.
        if (session.openRequestId != ((Integer) response.result).intValue()) {
            return;
        }
        JSONObject jsonObject = response.params;
        FS.log_d("e", "SocketCam: open troy response : result " + jsonObject);
        // A reply with no params object is treated as an error, so response.error must be non-null
        // here.
        if (jsonObject == null) {
            RpcError rpcError = response.error;
            int code = rpcError.code;
            String message = rpcError.message;
            SentryLogcatAdapter.e("e", "SocketCam: Unable to open Capture client. Caused by error code = " + code + " message = " + message);
            // Code -93 skips handleConnectionFailure, and the exception propagates out of
            // onResponse to its caller.
            if (rpcError.code == -93) {
                SentryLogcatAdapter.e("e", "SocketCam: App key does not match the one from portal");
                throw new IllegalArgumentException(message);
            }
            session.handleConnectionFailure(rpcError);
            return;
        }
        // optInt yields 0 when "handle" is missing, which equals SocketCamSession.NO_HANDLE.
        session.deviceHandle = jsonObject.optInt("handle");
        JSONObject propertyJson = jsonObject.optJSONObject("property");
        if (propertyJson != null) {
            Settings2 property = Settings2.fromJson(propertyJson);
            // Only a property with exactly this id has its token saved; any other property is
            // parsed and then discarded.
            if (property != null && property.id == -2141913085) {
                // contextRef is weak. If the Context has been collected, get() returns null and
                // the CaptureSharedPreferences constructor throws IllegalArgumentException.
                Context context = session.contextRef.get();
                CaptureSharedPreferences captureSharedPreferences = new CaptureSharedPreferences(context);
                SharedPreferences sharedPreferences = captureSharedPreferences.preferences;
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("Token", property.token);
                    // commit writes synchronously, so the token is stored before the connection is
                    // reported below.
                    edit.commit();
                }
            }
        }
        HttpRpcClient httpRpcClient = session.httpTransport;
        httpRpcClient.getClass();
        HttpRpcClient.logger.finer("subscribe() called with: RequestGenerator listener = [" + session + "]");
        HttpRpcClient.EventStream eventStream = httpRpcClient.eventClient;
        ScheduledFuture pollTask = eventStream.pollTask;
        // A poll task is created only when none exists, so a repeated open reuses the running
        // poll. The executor has one thread, drops cancelled tasks from its queue and lets that
        // thread expire after one idle second.
        if (pollTask == null && pollTask == null) {
            eventStream.session = session;
            eventStream.waiting = session;
            ScheduledThreadPoolExecutor pollExecutor = new ScheduledThreadPoolExecutor(1);
            pollExecutor.setRemoveOnCancelPolicy(true);
            pollExecutor.setKeepAliveTime(1L, TimeUnit.SECONDS);
            pollExecutor.allowCoreThreadTimeOut(true);
            // The poll runs at once, then 50 ms after each run ends. The same EventStream is
            // passed as both constructor arguments, and the session was set as both its session
            // and its waiting field.
            eventStream.pollTask = pollExecutor.scheduleWithFixedDelay(new LoggingRunnable(new HttpRpcClient.PollRunnable(eventStream, eventStream)), 0L, 50L, TimeUnit.MILLISECONDS);
        }
        SocketCamClient socketCamClient = session.socketCamClient;
        socketCamClient.getClass();
        FS.log_d("a", "SocketCam: onConnected");
        // With connectAttempts at 1, handleConnectionFailure's retry branch, which needs a value
        // of 0 or less, is not taken.
        socketCamClient.connectAttempts = 1;
        socketCamClient.connectionState.getClass();
        // Two state notifications go out in this order before devices are opened.
        socketCamClient.notifyConnectionStateListener(new ClientDefaults(3));
        socketCamClient.connectionState.getClass();
        socketCamClient.notifyConnectionStateListener(new ClientDefaults(4));
        socketCamClient.openDevices();
    }
}
