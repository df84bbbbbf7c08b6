/*
 * Fixes the C860 identity for SocketCamEngine: CaptureEngineType.C860 for the permission-screen
 * intent, its friendly name, its device type, and fourteen starting symbologies, which are C820's
 * list without 26 and 31.
 */
package com.belvomex.capture.socketcam.engine;

import android.content.Context;

import com.belvomex.capture.engine.CaptureEngineType;
import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.client.SocketCamClient;

import java.lang.ref.WeakReference;

/**
 * The SocketCam C860 engine: camera scanning decoded by the Honeywell SwiftDecoder. It is offered
 * only with a recent Companion app.
 */
public final class C860Engine extends SocketCamEngine {
    public static final int DEVICE_TYPE = 0x00060860;

    /** The engine of the last client built; the C860 screen scans for it. */
    public static C860Engine instance;

    /**
     * Ids 26 and 31 are not offered here, so data-source requests for them get -15 "Property not
     * supported" from both getProperty and setProperty.
     */
    public C860Engine(WeakReference<Context> contextRef, SocketCamClient client, CaptureExtension.StatusCallback statusCallback) {
        // Aztec, Codabar, Code 39, Code 93, Code 128, Data Matrix, EAN 8, EAN 13, GS1 Databar,
        // Interleaved 2of5, PDF 417, QR Code, UPC A, UPC E0
        super(contextRef, client, statusCallback, new int[]{2, 7, 11, 14, 15, 16, 18, 19, 24, 27, 33, 38, 42, 43});
    }

    @Override
    public CaptureEngineType getEngineType() {
        return CaptureEngineType.C860;
    }

    @Override
    public String getId() {
        // getProperty returns this as the friendly-name property.
        return "SocketCam C860";
    }

    @Override
    public int getDeviceType() {
        return DEVICE_TYPE;
    }
}
