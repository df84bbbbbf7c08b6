/*
 * Fixes the C820 identity for SocketCamEngine: CaptureEngineType.C820 for the permission-screen
 * intent, its friendly name, its device type, and the sixteen symbologies it enables at start.
 * Those sixteen are exactly the ids that symbologyOf maps ZXing formats to.
 */
package com.belvomex.capture.socketcam.engine;

import android.content.Context;

import com.belvomex.capture.engine.CaptureEngineType;
import com.belvomex.capture.socketcam.client.CaptureExtension;
import com.belvomex.capture.socketcam.client.SocketCamClient;

import java.lang.ref.WeakReference;

/**
 * The SocketCam C820 engine: camera scanning decoded by ZXing.
 */
public final class C820Engine extends SocketCamEngine {
    public static final int DEVICE_TYPE = 0x00060820;

    /** The engine of the last client built; the C820 screen scans for it. */
    public static C820Engine instance;

    /**
     * All sixteen start enabled; Capture can turn each off through the data-source property.
     */
    public C820Engine(WeakReference<Context> contextRef, SocketCamClient client, CaptureExtension.StatusCallback statusCallback) {
        // Aztec, Codabar, Code 39, Code 93, Code 128, Data Matrix, EAN 8, EAN 13, GS1 Databar,
        // GS1 Databar Expanded, Interleaved 2of5, Maxicode, PDF 417, QR Code, UPC A, UPC E0
        super(contextRef, client, statusCallback, new int[]{2, 7, 11, 14, 15, 16, 18, 19, 24, 26, 27, 31, 33, 38, 42, 43});
    }

    @Override
    public CaptureEngineType getEngineType() {
        return CaptureEngineType.C820;
    }

    @Override
    public String getId() {
        // getProperty returns this as the friendly-name property.
        return "SocketCam C820";
    }

    @Override
    public int getDeviceType() {
        return DEVICE_TYPE;
    }
}
