/*
 * Hosts the C820 camera scanning screen. onCreate builds a SocketCamC820Controller, binds its
 * views and links it with the shared C820Engine. It then creates a BarcodeScanner that starts
 * single or continuous decoding for the device handle from the Intent. The later lifecycle
 * callbacks reach that scanner through the controller's cameraClient: they pause or resume the
 * camera, stop it and clear queued handler work on destroy, and save its orientation lock.
 */
package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belvomex.capture.socketcam.client.BarcodeScanner;
import com.belvomex.capture.socketcam.engine.C820Engine;
import com.belvomex.capture.socketcam.engine.SocketCamEngine;
import com.belvomex.capture.socketcam.zxing.scanner.ZxingScannerController;
import com.alrolio.android.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class SocketCamC820Activity extends SocketCamBaseActivity {
    public SocketCamC820Controller presenter;

    @Override
    public final void onCreate(Bundle bundle) {
        // super.onCreate must run first because it fills deviceHandle and continuousMode from the
        // Intent.
        super.onCreate(bundle);
        WeakReference weakReference = new WeakReference(this);
        SocketCamC820Controller controller = new SocketCamC820Controller(weakReference);
        // The holder wraps the controller and is handed to the scanner below as its viewHolder.
        controller.holder = new ControllerHolder(controller);
        this.presenter = controller;
        setContentView(R.layout.activity_socketcam_c820);
        // bindViews runs after setContentView so the content view exists; scannerView is read from
        // the controller only after this call.
        this.presenter.bindViews(findViewById(android.R.id.content));
        SocketCamC820Controller socketCamC820Controller = this.presenter;
        int handle = this.deviceHandle;
        boolean continuous = this.continuousMode;
        socketCamC820Controller.deviceId = handle;
        socketCamC820Controller.continuousMode = continuous;
        // engine may be null when no C820Engine instance exists. The screen reference is set only
        // when one does, and the scanner receives engine either way.
        socketCamC820Controller.engine = C820Engine.instance;
        if (C820Engine.instance != null) {
            C820Engine.instance.screen = weakReference;
        }
        Reference contextRef = socketCamC820Controller.contextRef;
        // Both the extras and the Activity come from the controller's contextRef.
        Bundle extras = ((Activity) contextRef.get()).getIntent().getExtras();
        Activity activity = (Activity) contextRef.get();
        SocketCamC820View scannerView = socketCamC820Controller.scannerView;
        int deviceId = socketCamC820Controller.deviceId;
        boolean continuousMode = socketCamC820Controller.continuousMode;
        SocketCamEngine engine = socketCamC820Controller.engine;
        BarcodeScanner barcodeScanner = new BarcodeScanner(activity, scannerView);
        barcodeScanner.handle = deviceId;
        barcodeScanner.continuousMode = continuousMode;
        barcodeScanner.engine = engine;
        barcodeScanner.initializeFromIntent(activity.getIntent(), extras);
        // These assignments follow initializeFromIntent, so any configured or promptText value it
        // set is overwritten.
        barcodeScanner.configured = true;
        barcodeScanner.promptText = "";
        // Decoding starts inside onCreate, before the scanner is stored in the controller or given
        // its viewHolder.
        if (barcodeScanner.continuousMode) {
            barcodeScanner.decodeContinuous();
        } else {
            barcodeScanner.decodeSingle();
        }
        socketCamC820Controller.cameraClient = barcodeScanner;
        barcodeScanner.viewHolder = socketCamC820Controller.holder;
        socketCamC820Controller.scannerView.setupDecoderForDeviceHandle(socketCamC820Controller.deviceId);
        // The torch is switched off every time the screen is created.
        socketCamC820Controller.scannerView.barcodeView.setTorch(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SocketCamC820Controller socketCamC820Controller = this.presenter;
        ZxingScannerController zxingScannerController = socketCamC820Controller.cameraClient;
        if (zxingScannerController != null) {
            // The flag is set and the camera paused before every callback and message is removed
            // from the handler, so no queued work runs after destroy.
            zxingScannerController.destroyed = true;
            zxingScannerController.cameraController.pause();
            zxingScannerController.handler.removeCallbacksAndMessages((Object) null);
        }
        // Both dialogs are dismissed so neither outlives the Activity's window.
        Dialog dialog = socketCamC820Controller.errorDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        Dialog upgradeDialog = socketCamC820Controller.upgradeDialog;
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ZxingScannerController zxingScannerController = this.presenter.cameraClient;
        if (zxingScannerController != null) {
            zxingScannerController.cameraController.pause();
            // Pause also cancels the inactivity timer; restarting is left to
            // ZxingScannerController.resume.
            zxingScannerController.inactivityTimer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        ZxingScannerController zxingScannerController = this.presenter.cameraClient;
        if (zxingScannerController != null) {
            zxingScannerController.resume();
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ZxingScannerController zxingScannerController = this.presenter.cameraClient;
        if (zxingScannerController != null) {
            // Without a scanner nothing is written, so SAVED_ORIENTATION_LOCK is absent from the
            // Bundle.
            bundle.putInt("SAVED_ORIENTATION_LOCK", zxingScannerController.orientationLock);
        }
    }
}
