// Stand-in for the ZXing camera-scanner library the SocketCam SDK embeds: the capture manager of a scanner screen (starts decoding, handles results, inactivity timeout, orientation lock).
package com.belvomex.capture.socketcam.zxing.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ZxingScannerController {
    /** Finishes the screen after five minutes without a decode. */
    public final class InactivityTimer {
        private final Runnable finish = () -> activity.finish();

        public void start() {
            cancel();
            handler.postDelayed(finish, 5 * 60 * 1000L);
        }

        public void cancel() {
            handler.removeCallbacks(finish);
        }
    }

    public final Activity activity;
    public final DecoratedBarcodeView barcodeView;
    public final CameraInstance cameraController;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final InactivityTimer inactivityTimer = new InactivityTimer();
    public int orientationLock = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean continuousMode;
    public boolean configured;
    public boolean destroyed;
    public String promptText;

    public ZxingScannerController(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
        this.cameraController = barcodeView.camera;
    }

    /** Restores a saved orientation lock, as the library does from the saved state. */
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        // The intent is not read here; the library's CaptureManager takes scan options such as the
        // prompt and timeout from its extras.
        if (savedInstanceState != null) {
            orientationLock = savedInstanceState.getInt("SAVED_ORIENTATION_LOCK", orientationLock);
        }
        if (orientationLock != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(orientationLock);
        }
        inactivityTimer.start();
    }

    public void decodeSingle() {
        barcodeView.decodeSingle(result -> handler.post(() -> handleResult(result)));
    }

    public void decodeContinuous() {
        barcodeView.decodeContinuous(result -> handler.post(() -> handleResult(result)));
    }

    public void resume() {
        barcodeView.resumeCamera();
        inactivityTimer.start();
    }

    /** A decode: the inactivity timeout starts again; a single scan closes the screen. */
    public void handleResult(ScanResult scanResult) {
        if (destroyed) {
            return;
        }
        inactivityTimer.start();
        if (!continuousMode) {
            // Finishes with no result set; the library's CaptureManager first sets a result intent
            // holding the decoded text.
            activity.finish();
        }
    }
}
