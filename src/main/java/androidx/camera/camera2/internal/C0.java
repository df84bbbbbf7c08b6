/*
 * Capture-result function whose only return statement yields Boolean.FALSE, whatever result is
 * passed in.
 */
package androidx.camera.camera2.internal;

import android.hardware.camera2.TotalCaptureResult;

public final class C0 implements androidx.arch.core.util.a {
    @Override
    public final Object apply(Object input) {
        TotalCaptureResult result = (TotalCaptureResult) input;
        int setting = ((m0.g) null).g;
        return Boolean.FALSE;
    }
}
