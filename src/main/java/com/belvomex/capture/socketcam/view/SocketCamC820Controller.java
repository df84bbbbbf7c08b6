/*
 * The controller for the C820 camera screen, built on SocketCamController. On top of the shared
 * views it binds the scanner view and the menu button. It reports cancellation through the engine
 * held by its camera client, flips cameras by pausing the view and restarting its camera with a
 * new id, and switches the torch on that camera. MenuItemClickListener and UpgradeClickListener
 * store their dialogs in upgradeDialog and errorDialog.
 */
package com.belvomex.capture.socketcam.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;

import com.fullstory.FS;
import com.belvomex.capture.socketcam.client.BarcodeScanner;
import com.belvomex.capture.socketcam.engine.SocketCamEngine;
import com.alrolio.android.R;

import java.lang.ref.WeakReference;

public final class SocketCamC820Controller extends SocketCamController {

    public AlertDialog upgradeDialog;
    public AlertDialog errorDialog;

    public SocketCamC820View scannerView;

    public ImageButton menuButton;

    public BarcodeScanner cameraClient;

    public ControllerHolder holder;

    public SocketCamC820Controller(WeakReference<Context> contextRef) {
        super(contextRef);
    }

    @Override
    public final void onScanCanceled() {
        BarcodeScanner cameraClient = this.cameraClient;
        // Nothing is sent when no camera client or engine is attached, so the cancel goes
        // unreported.
        if (cameraClient != null) {
            FS.log_d("c", "onDataScanCanceled");
            SocketCamEngine engine = cameraClient.engine;
            if (engine != null) {
                engine.sendScanCanceled(cameraClient.handle);
            }
        }
    }

    @Override
    public final void flipCamera() {
        this.scannerView.pauseCamera();
        // The id is chosen from the state before the flip: frontFacing false selects id 1 and true
        // selects 0. The flag is toggled only after the restart.
        this.scannerView.getCameraSettings().cameraId = !this.frontFacing ? 1 : 0;
        this.scannerView.camera.restart();
        this.frontFacing = !this.frontFacing;
    }

    @Override
    public final String getTitle() {
        return this.contextRef.get().getString(R.string.socketcam_c820);
    }

    @Override
    public final void bindViews(View rootView) {
        super.bindViews(rootView);
        this.scannerView = rootView.findViewById(R.id.barcode_scanner);
        this.menuButton = rootView.findViewById(R.id.btn_menu);
        this.menuButton.setOnClickListener(new MenuClickListener(this));
        // Below Android 10 (API 29) the menu button is hidden, although its listener is still
        // attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setTorch(boolean flashOn) {
        if (flashOn) {
            scannerView.camera.setTorch(true);
        } else {
            scannerView.camera.setTorch(false);
        }
    }
}
