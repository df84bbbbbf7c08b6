/*
 * Connects a scan controller to the camera engine. Each decoded result first goes through the
 * parent handling. It then queues an animation on the holder's activity UI thread. Last, it passes
 * the result text as bytes, with its barcode format, to the engine under this scanner's handle.
 */
package com.belvomex.capture.socketcam.client;

import android.app.Activity;

import com.google.zxing.Result;
import com.belvomex.capture.socketcam.engine.SocketCamEngine;
import com.belvomex.capture.socketcam.view.AnimateRunnable;
import com.belvomex.capture.socketcam.view.ControllerHolder;
import com.belvomex.capture.socketcam.zxing.scanner.DecoratedBarcodeView;
import com.belvomex.capture.socketcam.zxing.scanner.ScanResult;
import com.belvomex.capture.socketcam.zxing.scanner.ZxingScannerController;

public final class BarcodeScanner extends ZxingScannerController {
    public SocketCamEngine engine;
    public int handle;
    public ControllerHolder viewHolder;

    public BarcodeScanner(Activity activity, DecoratedBarcodeView decoratedBarcodeView) {
        super(activity, decoratedBarcodeView);
    }

    @Override
    public final void handleResult(ScanResult scanResult) {
        super.handleResult(scanResult);
        // The holder's context is cast to Activity so the animation runs on its UI thread; this
        // step is skipped when no holder is attached.
        ControllerHolder controllerHolder = this.viewHolder;
        if (controllerHolder != null) {
            ((Activity) controllerHolder.controller.contextRef.get()).runOnUiThread(new AnimateRunnable(controllerHolder));
        }
        Result result = scanResult.result;
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        byte[] bytes = result.getText().getBytes();
        SocketCamEngine socketCamEngine = this.engine;
        // Without an engine, the result is dropped after the animation.
        if (socketCamEngine != null) {
            socketCamEngine.onBarcodeScanned(this.handle, bytes, result.getBarcodeFormat());
        }
    }
}
