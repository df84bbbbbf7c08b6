// Stand-in for the Honeywell SwiftDecoder SDK's native decoder and its licence activation (proprietary, not served; shrunk member names kept). The licence server cannot be reached: every activation is refused, and an unactivated decoder decodes nothing.
package com.honeywell.barcode;

import android.content.Context;

import com.honeywell.license.ActivationResult;

public final class DecodeManager {
    private static DecodeManager instance;

    /** Whether the AR (pause-on-result) mode is on. */
    public boolean c;
    private boolean activated;
    private int boundCorrection;

    /** Loads the native decoder; there is none here, so there is nothing to load. */
    public static void e() {
    }

    public static synchronized DecodeManager a(Context context) {
        if (instance == null) {
            instance = new DecodeManager();
        }
        return instance;
    }

    /** Activates the decoder licence for the id with the licence server: refused here. */
    public int d(String activationId) {
        activated = false;
        return activationId == null || activationId.isEmpty()
                ? ActivationResult.FAILED_BLANK_ID.code : ActivationResult.FAILED_NO_CONNECTION.code;
    }

    public void SetBoundCorrection(int value) {
        this.boundCorrection = value;
    }

    /** Decodes a luminance frame; without an activated licence nothing is decoded. */
    public BarcodeResult[] c(int width, int height, int stride, byte[] luminance) {
        return new BarcodeResult[0];
    }
}
