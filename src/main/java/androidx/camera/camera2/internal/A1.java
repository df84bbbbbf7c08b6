/*
 * Exposure state for one camera: it reports the current compensation index, read under a private
 * lock, and the supported AE compensation range looked up in the camera characteristics.
 */
package androidx.camera.camera2.internal;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import androidx.annotation.NonNull;

public final class A1 implements androidx.camera.core.B {
    public final Object a = new Object();
    public final androidx.camera.camera2.internal.compat.u b;
    public int c;

    public A1(androidx.camera.camera2.internal.compat.u characteristics) {
        this.b = characteristics;
        c = 0;
    }

    @Override
    public final int a() {
        synchronized (a) {
            return c;
        }
    }

    @Override
    @NonNull
    public final Range<Integer> b() {
        return b.a(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
    }
}
