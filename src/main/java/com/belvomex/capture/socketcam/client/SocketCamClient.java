/*
 * Runs the client side of a camera-scanning extension that talks JSON-RPC 2.0 over an HTTP
 * transport. connect() registers a local broadcast receiver and sends a reverse-client open
 * request; the connection state (3 or 4 counts as connected) then gates property handling and
 * device opening. Incoming get and set property requests go either to an open device's session,
 * found by handle in the devices map, or are answered here for the single status property, whose
 * value lives in shared preferences. Setting that status to 0 opens one device per registered
 * engine, while 1 or 2 closes every open device; reply handlers add or remove entries in the
 * shared devices map. Each request built in this class is an envelope of an id from the session
 * counter, "2.0", a method name and params, sent through the session transport.
 */
package com.belvomex.capture.socketcam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.emoji2.text.q;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fullstory.FS;
import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Settings2;
import com.belvomex.capture.client.ClientDefaults;
import com.belvomex.capture.client.LogSettings;
import com.belvomex.capture.client.PropertyCallbackAdapter;
import com.belvomex.capture.engine.CaptureEngineType;
import com.belvomex.capture.engine.DeviceCollection;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.capture.socketcam.engine.C820Engine;
import com.belvomex.capture.socketcam.engine.C860Engine;
import com.belvomex.capture.socketcam.rpc.JsonRpcWrapResponseHandler;
import com.belvomex.capture.socketcam.rpc.OpenDeviceResponseHandler;
import com.belvomex.capture.socketcam.rpc.SocketCamSession;
import com.belvomex.capture.socketcam.rpc.TransportCloseResponseHandler;
import com.belvomex.capture.socketcam.utilities.CaptureSharedPreferences;
import com.belvomex.capture.jrpc.ResponseHandler;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.capture.troy.ExtensionScope;
import com.belvomex.capture.troy.TroyCode;
import com.belvomex.capture.troy.TroyMessage;
import com.belvomex.capture.types.ScannerInfo;
import com.belvomex.utils.StringUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocketCamClient implements EventListener {
    public static final int DEFAULT_STATE = 0;
    /**
     * Set by disconnect() while a handle is open; on a later disconnect with no handle, it is
     * reported with state 0 and then cleared.
     */
    public CaptureError lastError;
    /**
     * Replaced on each notification; isConnected() counts values 3 and 4 as connected.
     */
    public ClientDefaults connectionState;
    public final WeakReference<Context> contextRef;
    public final LogSettings appCredentials;
    /**
     * Incremented before the credentials check, so attempts that fail on missing credentials are
     * counted too.
     */
    public int connectAttempts;
    public final SocketCamSession rpcClient;
    /**
     * Open devices keyed by the Integer handle from the open-device reply; property requests look
     * up handles here before falling back to this client.
     */
    public final HashMap devices;
    /**
     * The C820 engine is always registered; the C860 engine is registered only when the
     * constructor's package check passes.
     */
    public final HashMap<CaptureEngineType, DeviceCollection> engines;
    public final int clientId;
    public CaptureExtension extension;
    /**
     * Registered by connect() and unregistered by disconnect(). On each broadcast it sends a
     * setproperty request whose string property carries "SocketCamLicense=upgrade_time:" followed
     * by the current time in milliseconds.
     */
    public final BroadcastReceiver upgradeTimeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            FS.log_d("a", "Setting Socketcam upgrade time");
            String property = "SocketCamLicense=upgrade_time:" + System.currentTimeMillis();
            Settings2 upgradeSetting = new Settings2(-2141913085, 5, null, null, null, property, null, null, null);
            SocketCamSession rpcClient = SocketCamClient.this.rpcClient;
            PropertyCallbackAdapter propertyCallbackAdapter = new PropertyCallbackAdapter(new NoOpSetPropertyCallback());
            FS.log_d("e", "SocketCam: setProperty() : handle = " + rpcClient.deviceHandle + " property = " + upgradeSetting + " callback = " + propertyCallbackAdapter);
            int nextRequestId = rpcClient.nextRequestId();
            int i = rpcClient.sessionId;
            String str = null;
            JSONObject jSONObject = new JSONObject();
            try {
                // The request handle is the session id, the same value sent as capturehandle when
                // connecting.
                jSONObject.put("handle", i);
                jSONObject.put("property", upgradeSetting.toJson());
            } catch (JSONException unused) {
            }
            try {
                // If building the envelope throws, str stays null and that null is still passed to
                // the transport.
                str = new JSONObject().put("id", Integer.valueOf(nextRequestId)).put("jsonrpc", "2.0").put("method", "setproperty").put("params", jSONObject).toString();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            // The reply goes through the session's wrapper to an adapter around the empty
            // callback.
            JsonRpcWrapResponseHandler jsonRpcWrapResponseHandler = new JsonRpcWrapResponseHandler(rpcClient, propertyCallbackAdapter);
            rpcClient.httpTransport.send(str, jsonRpcWrapResponseHandler);
        }
    };

    /**
     * Builds the session over an HTTP transport at its default endpoint, giving it this client,
     * the client id, scope and context, and then registers the engines. The C820 engine is created
     * and published through its static instance every time. The weak reference must still hold a
     * context here, because the package manager is read at once.
     */
    public SocketCamClient(WeakReference<Context> weakReference, LogSettings settings, int i, ExtensionScope extensionScope, CaptureExtension.StatusCallback statusCallback) {
        boolean z;
        this.clientId = i;
        this.contextRef = weakReference;
        this.appCredentials = settings;
        this.connectionState = new ClientDefaults();
        SocketCamSession socketCamSession = new SocketCamSession(new q(), new HttpRpcClient(HttpRpcClient.defaultEndpoint), this, i, extensionScope, weakReference);
        this.rpcClient = socketCamSession;
        this.devices = new HashMap();
        HashMap<CaptureEngineType, DeviceCollection> hashMap = new HashMap<>();
        this.engines = hashMap;
        CaptureEngineType captureEngineType = CaptureEngineType.C820;
        C820Engine.instance = new C820Engine(weakReference, this, statusCallback);
        hashMap.put(captureEngineType, C820Engine.instance);
        // C860 needs a recent Companion app, or else a recent Capture Preview debug build
        PackageManager packageManager = weakReference.get().getPackageManager();
        // z2 starts true, so a companion versionCode above the threshold enables C860: 3010033
        // enables it, while 3010032 does not. If the companion is missing, a debug preview build
        // at or above 10709000 is checked instead. If neither package is found, C860 is skipped.
        boolean z2 = true;
        try {
            if (packageManager.getPackageInfo("com.belvomex.companion", 0).versionCode <= 3010032) {
                z2 = false;
            }
            z = z2;
        } catch (PackageManager.NameNotFoundException unused) {
            FS.log_d("a", "SocketCam: Companion Package NOT found");
            try {
                if (packageManager.getPackageInfo("com.belvomex.tools.capturepreview.debug", 0).versionCode >= 10709000) {
                    z = true;
                } else {
                    z = false;
                }
            } catch (PackageManager.NameNotFoundException unused2) {
                FS.log_d("a", "SocketCam: Capture Preview NOT found");
                z = false;
            }
        }
        FS.log_d("a", "SocketCam: canSupportC860 : " + z);
        if (z) {
            C860Engine.instance = new C860Engine(weakReference, this, statusCallback);
            hashMap.put(CaptureEngineType.C860, C860Engine.instance);
        }
    }

    /**
     * With an open device handle, stores a closed-client error (-588), reports state 1, and sends
     * a close request whose reply goes to a TransportCloseResponseHandler. With no handle, reports
     * state 0 with any stored error and clears it. Either way, the upgrade-time receiver is then
     * unregistered, and any exception from that, such as the receiver never having been
     * registered, is ignored.
     */
    public final void disconnect() {
        SocketCamSession socketCamSession = this.rpcClient;
        FS.log_d("a", "SocketCam: disconnect() called : client isconnected : " + (socketCamSession.deviceHandle != 0));
        String str = null;
        if (socketCamSession.deviceHandle != 0) {
            CaptureError captureError = new CaptureError(-588, "Capture client is closed");
            this.lastError = captureError;
            updateConnectionState(1, captureError);
            FS.log_d("e", "SocketCam: disconnect");
            if (socketCamSession.deviceHandle != 0) {
                try {
                    int nextRequestId = socketCamSession.nextRequestId();
                    // The params are parsed from a literal string, so the handle goes in as a JSON
                    // number.
                    JSONObject jSONObject = new JSONObject("{\"handle\":" + socketCamSession.deviceHandle + "}");
                    try {
                        str = new JSONObject().put("id", Integer.valueOf(nextRequestId)).put("jsonrpc", "2.0").put("method", "close").put("params", jSONObject).toString();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                } catch (JSONException e3) {
                    SocketCamSession.logJsonException(e3);
                }
                TransportCloseResponseHandler transportCloseResponseHandler = new TransportCloseResponseHandler(socketCamSession);
                socketCamSession.httpTransport.send(str, transportCloseResponseHandler);
            } else {
                socketCamSession.notifyClosed();
            }
        } else {
            FS.log_d("a", "SocketCam: onDisconnected");
            updateConnectionState(0, this.lastError);
            this.lastError = null;
        }
        try {
            LocalBroadcastManager.getInstance(this.contextRef.get()).unregisterReceiver(this.upgradeTimeReceiver);
        } catch (Exception unused) {
        }
    }

    /**
     * Sends the troyopenreverseclient request. Its id is stored in the session's openRequestId
     * before sending, and the reply goes to OpenDeviceResponseHandler. Any throwable, including
     * the missing-credentials error and JSONExceptions from the three credential puts, is rethrown
     * unchecked.
     */
    public final void establishRpcConnection() {
        try {
            FS.log_d("a", "SocketCam: establishRpcConnection");
            this.connectAttempts++;
            SocketCamSession socketCamSession = this.rpcClient;
            Context context = this.contextRef.get();
            FS.log_d("e", "SocketCam: Connect reverse client");
            AppCredentials appCredentials2 = this.appCredentials.capture;
            // All three credentials must be non-empty; otherwise the call fails before a request
            // id is taken from the session counter.
            if (StringUtils.isEmpty(appCredentials2.appKey) || StringUtils.isEmpty(appCredentials2.appId) || StringUtils.isEmpty(appCredentials2.developerId)) {
                throw new IllegalArgumentException("Missing appkey");
            }
            int nextRequestId = socketCamSession.nextRequestId();
            socketCamSession.openRequestId = Integer.valueOf(nextRequestId);
            FS.log_d("e", "SocketCam: getConnectionParam");
            String str = null;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("appkey", appCredentials2.appKey);
            jSONObject.put("appId", appCredentials2.appId);
            jSONObject.put("developerId", appCredentials2.developerId);
            // A failure in this block only drops the fields after it; the request is still sent
            // with whatever was already put.
            try {
                jSONObject.put("capturehandle", socketCamSession.sessionId);
                jSONObject.put("scope", socketCamSession.extensionScope);
                ArrayList arrayList = new ArrayList();
                // This is the same property ID that getProperty and setProperty accept.
                arrayList.add(Integer.valueOf(-2147352569));
                jSONObject.put("propertyIDs", new JSONArray(arrayList));
                socketCamSession.contextRef.get();
                jSONObject.put("sdkversion", "1.8.57");
            } catch (JSONException e2) {
                SocketCamSession.logJsonException(e2);
            } catch (Exception e3) {
                SentryLogcatAdapter.e("e", "SocketCam: Exception creating connection param", e3);
            }
            FS.log_d("e", "SocketCam: params : " + jSONObject);
            try {
                str = new JSONObject().put("id", Integer.valueOf(nextRequestId)).put("jsonrpc", "2.0").put("method", "troyopenreverseclient").put("params", jSONObject).toString();
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
            OpenDeviceResponseHandler openDeviceResponseHandler = new OpenDeviceResponseHandler(socketCamSession);
            socketCamSession.httpTransport.send(str, openDeviceResponseHandler);
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally, so the original throwable, checked or not,
            // leaves this method unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Answers locally only while connected; otherwise nothing is sent at all. The one supported ID
     * is answered with the stored status byte in a new Settings2 for that ID. Any other ID gets
     * error -15, with the incoming setting echoed back.
     */
    public final void getProperty(Settings2 settings2, GetPropertyCallback getPropertyCallback) {
        if (isConnected()) {
            FS.log_d("a", "SocketCam: getProperty : property = " + settings2.id);
            int i = settings2.id;
            CaptureError captureError = null;
            if (i != -2147352569) {
                captureError = new CaptureError(-15, "Property not supported");
            } else {
                settings2 = new Settings2(-2147352569, 2, null, getSocketCamStatus(), null, null, null, null, null);
            }
            FS.log_d("a", "onComplete : error : " + captureError);
            // Only the callback's owner and handle are used: success goes through
            // owner.onGetPropertyResponse, and failure sends the error code directly.
            SocketCamClient socketCamClient = getPropertyCallback.owner;
            int i2 = getPropertyCallback.handle;
            if (captureError == null) {
                socketCamClient.onGetPropertyResponse(i2, settings2);
            } else {
                TroyCode troyCode = new TroyCode(captureError.code, captureError.message);
                SocketCamSession socketCamSession = socketCamClient.rpcClient;
                FS.log_d("e", "SocketCam: getDeviceProperty return not_supported_error");
                socketCamSession.sendGetOrSetPropertyResponse("troygetpropertyresponse", i2, settings2, troyCode);
            }
        }
    }

    /**
     * Reads the status from shared preferences and defaults to 1 when the key is absent or
     * preferences are unavailable. The stored int is truncated to a byte, so a stored 257 reads
     * back as 1.
     */
    public final byte getSocketCamStatus() {
        int i;
        Context context = this.contextRef.get();
        CaptureSharedPreferences captureSharedPreferences = new CaptureSharedPreferences(context);
        if (captureSharedPreferences.preferences != null) {
            i = (byte) captureSharedPreferences.preferences.getInt("SocketCamStatus", 1);
        } else {
            i = 1;
        }
        byte status = (byte) i;
        FS.log_d("a", "SocketCam: getSocketCamStatus : socketCamStatus = " + status);
        return status;
    }

    public final boolean isConnected() {
        int i = this.connectionState.value;
        ClientDefaults.logger.fine("isConnected : state = " + i);
        if (i == 3 || i == 4) {
            return true;
        }
        return false;
    }

    /**
     * Routes by handle. A handle found in devices goes to that device's session with the device
     * index; otherwise this client answers through a GetPropertyCallback. Malformed JSON is
     * printed and the request gets no reply.
     */
    public final void onGetPropertyRequest(JSONObject jSONObject) {
        FS.log_d("a", "SocketCam: onGetPropertyRequest");
        try {
            int i = jSONObject.getInt("handle");
            Settings2 b2 = Settings2.fromJson(jSONObject.getJSONObject("property"));
            TroyMessage troyMessage = (TroyMessage) this.devices.get(i);
            FS.log_d("a", "onComplete : handle = " + i + " socketCamDevice : " + troyMessage);
            if (troyMessage != null) {
                troyMessage.session.getProperty(troyMessage.index, b2);
            } else {
                getProperty(b2, new GetPropertyCallback(this, i));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends a success reply (null error code) for the handle, with the setting unchanged.
     */
    public final void onGetPropertyResponse(int i, Settings2 settings2) {
        FS.log_d("a", "onGetPropertyResponse : handle = " + i + " mRpcClient = " + this.rpcClient);
        SocketCamSession socketCamSession = this.rpcClient;
        FS.log_d("e", "SocketCam: getDeviceProperty");
        socketCamSession.sendGetOrSetPropertyResponse("troygetpropertyresponse", i, settings2, null);
    }

    /**
     * Same routing as onGetPropertyRequest, but for set requests: a known handle goes to that
     * device's session setProperty, and any other handle to this client's setProperty.
     */
    public final void onPropertyRequest(JSONObject jSONObject) {
        FS.log_d("a", "SocketCam: onPropertyRequest");
        try {
            int i = jSONObject.getInt("handle");
            Settings2 b2 = Settings2.fromJson(jSONObject.getJSONObject("property"));
            TroyMessage troyMessage = (TroyMessage) this.devices.get(i);
            if (troyMessage != null) {
                troyMessage.session.setProperty(troyMessage.index, b2);
            } else {
                setProperty(b2, new SetPropertyCallback(this, i));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The reply keeps only the property ID, with the value fields null, so the value that was set
     * is not echoed.
     */
    public final void onSetPropertyResponse(int i, Settings2 settings2) {
        Settings2 settings22 = new Settings2(settings2.id, 0, null, null, null, null, null, null, null);
        SocketCamSession socketCamSession = this.rpcClient;
        FS.log_d("e", "SocketCam: setDeviceProperty");
        socketCamSession.sendGetOrSetPropertyResponse("troysetpropertyresponse", i, settings22, null);
    }

    /**
     * Acts only when connected and the stored status is 0. For each engine type with a registered
     * engine, it sends a troyopendevice request under the session's device handle, with a fresh
     * random GUID, the engine's device type and its ID as name.
     */
    public final void openDevices() {
        if (isConnected() && getSocketCamStatus() == 0) {
            for (CaptureEngineType captureEngineType : CaptureEngineType.values()) {
                // The same GUID goes into the request and into the ScannerInfo stored when the
                // reply succeeds.
                String uuid = UUID.randomUUID().toString();
                DeviceCollection deviceCollection = this.engines.get(captureEngineType);
                if (deviceCollection != null) {
                    int deviceType = deviceCollection.getDeviceType();
                    String id = deviceCollection.getId();
                    ResponseHandler responseHandler = new ResponseHandler() {
                        @Override
                        public final void handle(RpcMessage rpcMessage) {
                            DeviceCollection engine = deviceCollection;
                            JSONObject jSONObject = rpcMessage.params;
                            // Success is detected by params being present, checked before the
                            // error field; an error reply is only logged and adds nothing to
                            // devices.
                            if (jSONObject != null) {
                                FS.log_d("a", "SocketCam:  open device is successful");
                                try {
                                    int i = jSONObject.getInt("handle");
                                    ScannerInfo scannerInfo = new ScannerInfo(engine.getDeviceType(), uuid, engine.getId());
                                    TroyMessage troyMessage = new TroyMessage(i, scannerInfo, engine);
                                    SocketCamClient.this.devices.put(i, troyMessage);
                                    return;
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                    return;
                                }
                            }
                            RpcError rpcError = rpcMessage.error;
                            if (rpcError != null) {
                                SentryLogcatAdapter.e("a", "SocketCam: error opening  device : error " + rpcError.code);
                            }
                        }
                    };
                    SocketCamSession socketCamSession = this.rpcClient;
                    FS.log_d("e", "SocketCam: openDevice");
                    int nextRequestId = socketCamSession.nextRequestId();
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("handle", socketCamSession.deviceHandle);
                        jSONObject.put("guid", uuid);
                        jSONObject.put("type", deviceType);
                        jSONObject.put("name", id);
                    } catch (JSONException e2) {
                        SocketCamSession.logJsonException(e2);
                    }
                    String str = null;
                    try {
                        str = new JSONObject().put("id", Integer.valueOf(nextRequestId)).put("jsonrpc", "2.0").put("method", "troyopendevice").put("params", jSONObject).toString();
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                    JsonRpcWrapResponseHandler jsonRpcWrapResponseHandler = new JsonRpcWrapResponseHandler(socketCamSession, responseHandler);
                    socketCamSession.httpTransport.send(str, jsonRpcWrapResponseHandler);
                }
            }
        }
    }

    /**
     * Acts only while connected. The supported ID updates the stored status through
     * updateSocketCamStatus, and any other ID gets error -15.
     */
    public final void setProperty(Settings2 settings2, SetPropertyCallback setPropertyCallback) {
        if (isConnected()) {
            FS.log_d("a", "SocketCam: setProperty : property = " + settings2.id);
            int i = settings2.id;
            try {
                CaptureError captureError;
                if (i != -2147352569) {
                    captureError = new CaptureError(-15, "Property not supported");
                } else {
                    captureError = updateSocketCamStatus(settings2.byteValue);
                }
                // Both the success and error replies carry this bare setting, which holds only the
                // ID.
                Settings2 settings22 = new Settings2(i, 0, null, null, null, null, null, null, null);
                SocketCamClient socketCamClient = setPropertyCallback.owner;
                int i2 = setPropertyCallback.handle;
                if (captureError == null) {
                    socketCamClient.onSetPropertyResponse(i2, settings22);
                } else {
                    TroyCode troyCode = new TroyCode(captureError.code, captureError.message);
                    SocketCamSession socketCamSession = socketCamClient.rpcClient;
                    FS.log_d("e", "SocketCam: setDeviceProperty return not_supported_error");
                    socketCamSession.sendGetOrSetPropertyResponse("troysetpropertyresponse", i2, settings22, troyCode);
                }
                return;
            } catch (Exception e2) {
                SentryLogcatAdapter.e("a", "SocketCam: setSocketCamStatus : unknown status", e2);
                e2.printStackTrace();
                String message = e2.getMessage();
                SocketCamClient socketCamClient = setPropertyCallback.owner;
                TroyCode troyCode = new TroyCode(-33, message);
                SocketCamSession socketCamSession = socketCamClient.rpcClient;
                FS.log_d("e", "SocketCam: setDeviceProperty return not_supported_error");
                socketCamSession.sendGetOrSetPropertyResponse("troysetpropertyresponse", setPropertyCallback.handle, settings2, troyCode);
                return;
            }
        }
    }

    /**
     * The error is only logged; state i is published in either branch.
     */
    public final void updateConnectionState(int i, CaptureError captureError) {
        StringBuilder sb = new StringBuilder("SocketCam: updateConnectionState : error = ");
        sb.append(captureError);
        FS.log_d("a", sb.toString());
        if (captureError != null) {
            notifyConnectionStateListener(new ClientDefaults(i));
            return;
        }
        notifyConnectionStateListener(new ClientDefaults(i));
    }

    /**
     * Stores the state before notifying, so isConnected() already reflects it inside the listener
     * callback.
     */
    public final void notifyConnectionStateListener(ClientDefaults clientDefaults) {
        FS.log_d("a", "SocketCam: notifyConnectionStateListener : connectionState = " + clientDefaults.value);
        this.connectionState = clientDefaults;
        CaptureExtension.ResultListener resultListener = this.extension.listener;
        if (resultListener != null) {
            resultListener.onStateChange(clientDefaults);
        }
    }

    /**
     * Accepts 0 to 3 and stores 3 as 1; values outside that range return an error, and success
     * returns null. Only a change from the stored value has effects: the value is committed
     * synchronously, then 0 opens devices and 1 or 2 closes them. For example, setting 3 while 1
     * is stored maps to 1, matches, and does nothing.
     */
    public final CaptureError updateSocketCamStatus(Byte b2) {
        FS.log_d("a", "SocketCam: updateSocketCam : status = " + b2);
        if (b2.byteValue() < 0 || b2.byteValue() > 3) {
            return new CaptureError(-18, "Invalid parameter. SocketCamStatus should be from 1 to 4");
        }
        // status 3 is stored as 1
        if (b2.byteValue() == 3) {
            b2 = (byte) 1;
        }
        Context context = this.contextRef.get();
        SharedPreferences sharedPreferences = new CaptureSharedPreferences(context).preferences;
        // The -1 default means a missing key, or unavailable preferences, always counts as a
        // change.
        int i = -1;
        if (sharedPreferences != null) {
            i = (byte) sharedPreferences.getInt("SocketCamStatus", -1);
        }
        if (i != b2.byteValue()) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("SocketCamStatus", b2.byteValue());
                edit.commit();
            }
            // openDevices reads the status back from preferences; if they are unavailable it sees
            // the default 1 and opens nothing.
            if (b2.byteValue() == 0) {
                openDevices();
            } else if (b2.byteValue() == 1 || b2.byteValue() == 2) {
                // Each device gets its own troyclose request keyed by its index, and its
                // CloseDeviceCallback removes it from devices when the reply arrives.
                HashMap hashMap = this.devices;
                if (hashMap != null && !hashMap.isEmpty()) {
                    for (TroyMessage troyMessage : (Collection<TroyMessage>) hashMap.values()) {
                        CloseDeviceCallback closeDeviceCallback = new CloseDeviceCallback(this, troyMessage);
                        SocketCamSession socketCamSession = this.rpcClient;
                        int i2 = troyMessage.index;
                        FS.log_d("e", "SocketCam: closeDevice : handle :" + i2);
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.put("handle", i2);
                        } catch (JSONException e2) {
                            SocketCamSession.logJsonException(e2);
                        }
                        int nextRequestId = socketCamSession.nextRequestId();
                        String str = null;
                        try {
                            str = new JSONObject().put("id", Integer.valueOf(nextRequestId)).put("jsonrpc", "2.0").put("method", "troyclose").put("params", jSONObject).toString();
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                        JsonRpcWrapResponseHandler jsonRpcWrapResponseHandler = new JsonRpcWrapResponseHandler(socketCamSession, closeDeviceCallback);
                        socketCamSession.httpTransport.send(str, jsonRpcWrapResponseHandler);
                    }
                }
            } else {
                return new CaptureError(-15, "Property not supported");
            }
        }
        return null;
    }

    /**
     * Must be called before any state is published, because notifyConnectionStateListener
     * dereferences extension without a null check.
     */
    public final void setListener(CaptureExtension extension) {
        this.extension = extension;
    }

    /**
     * Registers the upgrade-time receiver and opens the reverse client with Capture.
     */
    public final void connect() {
        FS.log_d("a", "SocketCam: connect");
        // Registered with the app-local broadcast manager, so only broadcasts sent through that
        // manager in this process reach the receiver.
        LocalBroadcastManager.getInstance(this.contextRef.get()).registerReceiver(this.upgradeTimeReceiver,
                new android.content.IntentFilter("com.belvomex.capture.android.ACTION_SOCKETCAM_UPGRADE_TIME"));
        establishRpcConnection();
    }

    /**
     * Ends a connection that failed to open: the transport is closed, which reports state 0 with
     * the stored last error.
     */
    public final void disconnect2() {
        FS.log_d("a", "SocketCam: disconnect2 : connection failed");
        this.rpcClient.onTransportClosed();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is unchecked and erased at runtime, so the throwable propagates with its
        // own type.
        throw (E) thrown;
    }
}
