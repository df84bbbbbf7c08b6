// Stand-in for the Honeywell SwiftDecoder SDK's decoder front end (proprietary, not served; shrunk member names kept where the app's code uses them): the symbologies to decode, the camera and flash, and the default decode plug-in whose listeners get results.
package com.honeywell.barcode;

import android.content.Context;

import camera.Camera2Controller;

import com.honeywell.plugins.decode.DecodeListener;
import com.honeywell.plugins.decode.DefaultDecodePlugin;

import java.util.LinkedHashSet;

import scan.ScanState;

public final class BarcodeDecoder {
    private static BarcodeDecoder instance;

    /** The scan state the decoder runs in. */
    public final ScanState a_5;
    /** The application context. */
    public final Context b_3;
    /** The default decode plug-in. */
    public final DefaultDecodePlugin c;
    public HSMDecodeComponent component;
    public final LinkedHashSet<Integer> symbologies = new LinkedHashSet<>();
    public ActiveCamera activeCamera = ActiveCamera.REAR_FACING;

    private BarcodeDecoder(Context context) {
        if (ScanState.instance == null) {
            ScanState.context = context;
            if (Camera2Controller.instance == null) {
                Camera2Controller.instance = new Camera2Controller(context);
            }
            ScanState.controller = Camera2Controller.instance;
            ScanState.instance = new ScanState();
        }
        this.a_5 = ScanState.instance;
        this.b_3 = context;
        this.component = ScanState.preview;
        this.c = new DefaultDecodePlugin(context);
    }

    public static synchronized BarcodeDecoder create(Context context) {
        if (instance == null) {
            instance = new BarcodeDecoder(context.getApplicationContext());
        }
        return instance;
    }

    /** Enables the symbologies. */
    public void a(int[] types) {
        for (int type : types) {
            symbologies.add(type);
        }
    }

    /** Removes a result listener from the default plug-in. */
    public void c(DecodeListener listener) {
        c.resultListeners.remove(listener);
    }

    /** Chooses the camera. */
    public void d(ActiveCamera camera) {
        this.activeCamera = camera;
        if (ScanState.controller != null) {
            ScanState.controller.useFrontCamera = camera == ActiveCamera.FRONT_FACING;
        }
    }

    public void setFlash(boolean on) {
        if (ScanState.controller != null) {
            ScanState.controller.flashEnabled = on;
        }
    }
}
