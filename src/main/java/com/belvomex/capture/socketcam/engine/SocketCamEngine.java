package com.belvomex.capture.socketcam.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fullstory.FS;
import com.google.zxing.BarcodeFormat;
import com.belvomex.capture.Settings2;
import com.belvomex.capture.TroyEvent;
import com.belvomex.capture.engine.CaptureEngineType;
import com.belvomex.capture.engine.DeviceCollection;
import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.client.SocketCamClient;
import com.belvomex.capture.troy.TroyCode;
import com.belvomex.capture.types.ScanData;
import com.belvomex.capture.types.SymbologyType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SocketCam camera engine, offered to Capture as a virtual scanner. Capture forwards the
 * property requests of the device opened for it here; a trigger opens the camera screen, whose
 * decodes go back to Capture as decoded-data events. Its items are the symbologies it decodes,
 * each a data source that can be enabled or disabled.
 */
public abstract class SocketCamEngine implements DeviceCollection<Settings2> {
    /** Device friendly name (string). */
    public static final int PROPERTY_FRIENDLY_NAME = 0x00550001;
    /** Trigger (byte): TRIGGER_START, TRIGGER_STOP or TRIGGER_CONTINUOUS_SCAN. */
    public static final int PROPERTY_TRIGGER = 0x00200002;
    /** Data source, i.e. one symbology's status (data source). */
    public static final int PROPERTY_DATA_SOURCE = 0x00770003;

    public static final byte TRIGGER_START = 1;
    public static final byte TRIGGER_STOP = 2;
    public static final byte TRIGGER_CONTINUOUS_SCAN = 5;

    /** Event carrying decoded data; the data is empty when the scan was canceled. */
    public static final int EVENT_DECODED_DATA = 5;
    public static final int EVENT_TYPE_DECODED_DATA = 7;

    /** Status handed to the status callback while the camera screen is open, and after it. */
    public static final int STATUS_SCANNER_OPEN = 1;
    public static final int STATUS_SCANNER_CLOSED = 0;

    public final WeakReference<Context> contextRef;
    public final SocketCamClient client;
    public final CaptureExtension.StatusCallback statusCallback;
    /** Symbology id to enabled, in the order the engine offers them. */
    public final LinkedHashMap<Integer, Boolean> symbologies = new LinkedHashMap<>();
    /** Whether the camera screen was opened for continuous scanning. */
    public boolean continuousMode;
    /** The camera screen open for this engine, which a stop trigger closes. */
    public WeakReference<Activity> screen;

    public SocketCamEngine(WeakReference<Context> contextRef, SocketCamClient client,
                           CaptureExtension.StatusCallback statusCallback, int[] enabledSymbologies) {
        this.contextRef = contextRef;
        this.client = client;
        this.statusCallback = statusCallback;
        for (int id : enabledSymbologies) {
            symbologies.put(id, Boolean.TRUE);
        }
    }

    public abstract CaptureEngineType getEngineType();

    @Override
    public Settings2 getItem(int i) {
        Boolean enabled = symbologies.get(i);
        JSONObject dataSource = new JSONObject();
        try {
            dataSource.put("id", i);
            dataSource.put("status", enabled != null && enabled ? 1 : 0);
            dataSource.put("name", new SymbologyType(i, null).typeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Settings2(PROPERTY_DATA_SOURCE, Settings2.TYPE_DATA_SOURCE, null, null, null, null, null, dataSource, null);
    }

    @Override
    public void setItem(int index, Settings2 element) {
        if (symbologies.containsKey(index) && element.dataSource != null) {
            symbologies.put(index, element.dataSource.optInt("status") != 0);
        }
    }

    @Override
    public void updateItem(int i, Settings2 device) {
        setItem(i, device);
    }

    /**
     * The ids of the enabled symbologies, as Longs.
     */
    @Override
    public ArrayList getItems(int i) {
        ArrayList<Long> items = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : symbologies.entrySet()) {
            if (entry.getValue()) {
                items.add(Long.valueOf(entry.getKey()));
            }
        }
        return items;
    }

    @Override
    public int indexOf(Settings2 dev) {
        if (dev.dataSource == null) {
            return -1;
        }
        int id = dev.dataSource.optInt("id", -1);
        return symbologies.containsKey(id) ? id : -1;
    }

    @Override
    public void getProperty(int handle, Settings2 property) {
        FS.log_d("a", "SocketCam: engine getProperty : property = " + property.id);
        Settings2 result = property;
        TroyCode error = null;
        if (property.id == PROPERTY_FRIENDLY_NAME) {
            result = new Settings2(property.id, Settings2.TYPE_STRING, null, null, null, getId(), null, null, null);
        } else if (property.id == PROPERTY_DATA_SOURCE && property.dataSource != null
                && symbologies.containsKey(property.dataSource.optInt("id", -1))) {
            result = getItem(property.dataSource.optInt("id"));
        } else {
            error = new TroyCode(-15, "Property not supported");
        }
        client.rpcClient.sendGetOrSetPropertyResponse("troygetpropertyresponse", handle, result, error);
    }

    @Override
    public void setProperty(int handle, Settings2 property) {
        FS.log_d("a", "SocketCam: engine setProperty : property = " + property.id);
        TroyCode error = null;
        if (property.id == PROPERTY_TRIGGER && property.byteValue != null) {
            byte trigger = property.byteValue;
            if (trigger == TRIGGER_START || trigger == TRIGGER_CONTINUOUS_SCAN) {
                startScanner(handle, trigger == TRIGGER_CONTINUOUS_SCAN);
            } else if (trigger == TRIGGER_STOP) {
                stopScanner();
            } else {
                error = new TroyCode(-18, "Invalid parameter");
            }
        } else if (property.id == PROPERTY_DATA_SOURCE && indexOf(property) >= 0) {
            setItem(indexOf(property), property);
        } else {
            error = new TroyCode(-15, "Property not supported");
        }
        Settings2 reply = new Settings2(property.id, 0, null, null, null, null, null, null, null);
        client.rpcClient.sendGetOrSetPropertyResponse("troysetpropertyresponse", handle, reply, error);
    }

    /**
     * Opens the camera screen of this engine for the device, through the camera permission screen.
     */
    public void startScanner(int handle, boolean continuous) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        this.continuousMode = continuous;
        Intent intent = new Intent();
        intent.setClassName(context, "com.belvomex.capture.socketcam.view.SocketCamPermissionActivity");
        intent.putExtra("TARGET_ACTIVITY", getEngineType().name());
        intent.putExtra("EXTRA_DEVICE_HANDLE", handle);
        intent.putExtra("EXTRA_DECODE_CONTINUOUS_MODE", continuous);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (statusCallback != null) {
            statusCallback.onStatusChanged(STATUS_SCANNER_OPEN);
        }
    }

    /**
     * Closes the camera screen of this engine, if one is still open.
     */
    public void stopScanner() {
        Activity activity = screen != null ? screen.get() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
        if (statusCallback != null) {
            statusCallback.onStatusChanged(STATUS_SCANNER_CLOSED);
        }
    }

    /**
     * Called by the camera screen for each decode: the data goes to Capture as a decoded-data
     * event of the device. A single scan closes the screen, so the status turns to closed.
     */
    public void sendScanned(int handle, byte[] data, int symbologyId) {
        ScanData scanData = new ScanData(new SymbologyType(symbologyId, null), data, System.currentTimeMillis());
        client.rpcClient.sendTroyEvent(handle, new TroyEvent(EVENT_DECODED_DATA, EVENT_TYPE_DECODED_DATA, toJson(scanData)));
        if (!continuousMode && statusCallback != null) {
            statusCallback.onStatusChanged(STATUS_SCANNER_CLOSED);
        }
    }

    /**
     * A ZXing decode (C820): its format is turned into the Capture symbology id.
     */
    public void onBarcodeScanned(int handle, byte[] data, BarcodeFormat format) {
        sendScanned(handle, data, symbologyOf(format));
    }

    public static int symbologyOf(BarcodeFormat format) {
        switch (format) {
            case AZTEC: return 2;
            case CODABAR: return 7;
            case CODE_39: return 11;
            case CODE_93: return 14;
            case CODE_128: return 15;
            case DATA_MATRIX: return 16;
            case EAN_8: return 18;
            case EAN_13: return 19;
            case RSS_14: return 24;
            case RSS_EXPANDED: return 26;
            case ITF: return 27;
            case MAXICODE: return 31;
            case PDF_417: return 33;
            case QR_CODE: return 38;
            case UPC_A: return 42;
            case UPC_E: return 43;
            default: return 0;
        }
    }

    /**
     * The user closed the camera screen: Capture gets a decoded-data event without data.
     */
    public void sendScanCanceled(int handle) {
        ScanData scanData = new ScanData(new SymbologyType(0, null), new byte[0], System.currentTimeMillis());
        client.rpcClient.sendTroyEvent(handle, new TroyEvent(EVENT_DECODED_DATA, EVENT_TYPE_DECODED_DATA, toJson(scanData)));
        if (statusCallback != null) {
            statusCallback.onStatusChanged(STATUS_SCANNER_CLOSED);
        }
    }

    public static JSONObject toJson(ScanData scanData) {
        JSONObject json = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (byte b : scanData.data) {
                data.put(b & 0xff);
            }
            json.put("id", scanData.type.typeId);
            json.put("name", scanData.type.typeName);
            json.put("data", data);
            json.put("timestamp", scanData.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
