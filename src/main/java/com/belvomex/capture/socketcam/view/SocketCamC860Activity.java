/*
 * Hosts the C860 scanning screen. onCreate reads an activation id from the application's manifest
 * metadata, passes it to DecodeManager and shows an error unless the mapped result is SUCCESS. It
 * then links the controller to the shared C860Engine, hands each item the engine lists for the
 * device handle to the decoder, applies the overlay settings, and passes ActiveCamera.REAR_FACING
 * to the decoder. onStart registers the controller's DecodeResultListener on the decoder's plugin,
 * first adding the plugin to PluginManager when it has no listeners. onStop passes that listener
 * back to the decoder, and onDestroy releases its tone generator.
 */
package com.belvomex.capture.socketcam.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import camera.Camera2Controller;

import com.bumptech.glide.load.engine.cache.b;
import com.honeywell.barcode.ActiveCamera;
import com.honeywell.barcode.BarcodeDecoder;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.license.ActivationResult;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.SwiftPlugin;
import com.belvomex.capture.socketcam.engine.C860Engine;
import com.alrolio.android.R;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import scan.ScanState;

public class SocketCamC860Activity extends SocketCamBaseActivity {
    public SocketCamC860Controller presenter;

    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        WeakReference weakReference = new WeakReference(this);
        SocketCamC860Controller controller = new SocketCamC860Controller(weakReference);
        // lastBarcode starts null, and the listener is built around the controller before the
        // views are bound.
        controller.lastBarcode = null;
        controller.decodeListener = new DecodeResultListener(controller);
        this.presenter = controller;
        setContentView(R.layout.activity_socketcam_c860);
        this.presenter.bindViews(findViewById(android.R.id.content));
        SocketCamC860Controller socketCamC860Controller = this.presenter;
        int handle = this.deviceHandle;
        boolean continuous = this.continuousMode;
        Reference contextRef = socketCamC860Controller.contextRef;
        socketCamC860Controller.deviceId = handle;
        socketCamC860Controller.continuousMode = continuous;
        try {
            // lastText receives the SWIFT_DECODER_ACTIVATION_ID metadata value. If the package
            // lookup fails, the activation error is shown and onCreate carries on.
            socketCamC860Controller.lastText = (String) ((Context) contextRef.get()).getPackageManager()
                    .getApplicationInfo(((Context) contextRef.get()).getPackageName(), 128).metaData
                    .get("SWIFT_DECODER_ACTIVATION_ID");
        } catch (PackageManager.NameNotFoundException ignored) {
            SentryLogcatAdapter.e("j", "Unable to get entitlementID");
            socketCamC860Controller.showActivationError();
        }
        Context context = (Context) contextRef.get();
        // A missing entry leaves lastText null, which String.valueOf turns into "null", so
        // FAILED_BLANK_ID is chosen only for an empty value.
        String activationId = String.valueOf(socketCamC860Controller.lastText);
        ActivationResult result;
        if (activationId.length() == 0) {
            result = ActivationResult.FAILED_BLANK_ID;
        } else {
            DecodeManager.e();
            result = ActivationResult.fromInt(DecodeManager.a(context.getApplicationContext()).d(activationId));
        }
        // Any result other than SUCCESS shows the activation error, but the setup below still
        // runs.
        if (result != ActivationResult.SUCCESS) {
            SentryLogcatAdapter.e("j", "Activation failed");
            socketCamC860Controller.showActivationError();
        }
        // C860Engine.instance must be non-null here because getItems is called on it below.
        socketCamC860Controller.engine = C860Engine.instance;
        if (C860Engine.instance != null) {
            C860Engine.instance.screen = weakReference;
        }
        (socketCamC860Controller.decoder = BarcodeDecoder.create(((Context) contextRef.get()).getApplicationContext())).a_5.getClass();
        ScanState.controller.getClass();
        // Each Long item is narrowed to int and passed alone in a one-element array, so one
        // rejected value, caught and passed to b.d, does not stop the rest.
        Iterator it = socketCamC860Controller.engine.getItems(handle).iterator();
        while (it.hasNext()) {
            int[] types = new int[]{((Long) it.next()).intValue()};
            try {
                socketCamC860Controller.decoder.a(types);
            } catch (Exception e) {
                b.d(e);
            }
        }
        BarcodeDecoder barcodeDecoder = socketCamC860Controller.decoder;
        barcodeDecoder.getClass();
        try {
            // Each overlay setting has its own try block, so a failure in one still lets the later
            // ones apply.
            barcodeDecoder.c.beepEnabled = false;
        } catch (Exception e) {
            b.d(e);
        }
        try {
            barcodeDecoder.c.showAimer = true;
        } catch (Exception e) {
            b.d(e);
        }
        try {
            barcodeDecoder.c.setAimerColor(-65536);
        } catch (Exception e) {
            b.d(e);
        }
        try {
            barcodeDecoder.c.setText("");
        } catch (Exception e) {
            b.d(e);
        }
        try {
            barcodeDecoder.c.setTextColor(-1);
        } catch (Exception e) {
            b.d(e);
        }
        socketCamC860Controller.decoder.d(ActiveCamera.REAR_FACING);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SocketCamC860Controller socketCamC860Controller = this.presenter;
        // These getClass calls do nothing except throw NullPointerException on a null reference,
        // before the listener's ToneGenerator is released.
        socketCamC860Controller.decoder.a_5.getClass();
        ScanState.controller.getClass();
        socketCamC860Controller.decodeListener.toneGenerator.release();
    }

    @Override
    public final void onStart() {
        super.onStart();
        SocketCamC860Controller socketCamC860Controller = this.presenter;
        BarcodeDecoder barcodeDecoder = socketCamC860Controller.decoder;
        DecodeResultListener decodeResultListener = socketCamC860Controller.decodeListener;
        SwiftPlugin swiftPlugin = barcodeDecoder.c;
        try {
            // Plugin setup runs only while the plugin has no result listeners; otherwise only the
            // listener check below runs.
            if (swiftPlugin.getResultListeners().size() == 0) {
                try {
                    // An AR_STOCK plugin gets bound correction 1 and, being not AR, unpaused
                    // scanning. An AR plugin pauses ScanState.controller, and every other type
                    // unpauses it.
                    if (swiftPlugin.getPlugInType() == SwiftPlugin.PLUGIN_TYPE.AR_STOCK) {
                        DecodeManager.a(barcodeDecoder.b_3).SetBoundCorrection(1);
                    }
                    if (swiftPlugin.getPlugInType() == SwiftPlugin.PLUGIN_TYPE.AR) {
                        barcodeDecoder.a_5.getClass();
                        Camera2Controller camera2Controller = ScanState.controller;
                        if (camera2Controller != null) {
                            camera2Controller.scanPaused = true;
                        }
                    }
                    if (swiftPlugin.getPlugInType() != SwiftPlugin.PLUGIN_TYPE.AR) {
                        barcodeDecoder.a_5.getClass();
                        Camera2Controller camera2Controller = ScanState.controller;
                        if (camera2Controller != null) {
                            camera2Controller.scanPaused = false;
                        }
                    }
                    PluginManager.addPlugin(swiftPlugin);
                } catch (Exception e) {
                    b.d(e);
                }
            }
            ArrayList listeners = swiftPlugin.resultListeners;
            // resultListeners is an ArrayList that allows duplicates, so the contains check keeps
            // repeated onStart calls from adding the listener twice.
            if (!listeners.contains(decodeResultListener)) {
                listeners.add(decodeResultListener);
            }
        } catch (Exception e) {
            // Any failure, including one from getResultListeners, is passed to b.d and onStart
            // still returns normally.
            b.d(e);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        SocketCamC860Controller socketCamC860Controller = this.presenter;
        // The same DecodeResultListener that onStart registered is passed to decoder.c here.
        socketCamC860Controller.decoder.c(socketCamC860Controller.decodeListener);
    }
}
