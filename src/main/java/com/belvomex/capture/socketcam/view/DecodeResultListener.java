package com.belvomex.capture.socketcam.view;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.fullstory.FS;
import com.honeywell.barcode.BarcodeResult;
import com.honeywell.plugins.decode.DecodeListener;

import java.util.Arrays;

/**
 * Handles Honeywell decode results, forwarding each barcode to the engine with a fade and a beep.
 */
public final class DecodeResultListener implements DecodeListener {
    public final SocketCamC860Controller controller;
    // One tone generator for every scan of this screen; the activity releases it in onDestroy.
    public final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    public DecodeResultListener(SocketCamC860Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void onDecoded(BarcodeResult[] result) {
        FS.log_d("j", "Decoded -- Result : " + result.length);
        // Assumes at least one result; an empty array throws here.
        FS.log_d("j", "Decoded -- Symbology : " + result[0].c + " - " + result[0].b);
        byte[] b = result[0].a;
        if (controller.continuousMode) {
            // In continuous mode, the same bytes as the previous scan are not reported again, so a
            // code held in view is sent once.
            if (!Arrays.equals(b, controller.lastBarcode)) {
                controller.fadeIn();
                // The screen's ToneGenerator, at full volume, plays tone 44 for 150 ms.
                toneGenerator.startTone(44, 150);
                controller.engine.sendScanned(controller.deviceId, result[0].a, result[0].c);
            }

            // Updated on every result, so a repeat is reported again only after a different code
            // has been seen.
            controller.lastBarcode = b;
        } else {
            controller.fadeIn();
            toneGenerator.startTone(44, 150);
            controller.engine.sendScanned(controller.deviceId, result[0].a, result[0].c);

            // Single scan: stop listening for results and close the scanner
            controller.decoder.c(this);
            ((Activity) controller.contextRef.get()).finish();
        }
    }
}
