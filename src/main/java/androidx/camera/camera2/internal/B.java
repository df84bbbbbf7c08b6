/*
 * Runnable that releases a Camera2CameraImpl and ties the caller's completer to one shared release
 * future. That future is created on the first release and reused on later calls. What happens next
 * depends on the camera's internal state, and the completer is linked to the shared future at the
 * end even when the state makes release a no-op.
 */
package androidx.camera.camera2.internal;

import androidx.camera.core.impl.utils.futures.r;
import androidx.concurrent.futures.CallbackToFutureAdapter;

public final class B implements Runnable {
    public final Camera2CameraImpl a;
    public final CallbackToFutureAdapter.a b;

    public B(Camera2CameraImpl camera, CallbackToFutureAdapter.a completer) {
        a = camera;
        b = completer;
    }

    @Override
    public final void run() {
        Camera2CameraImpl camera = a;
        CallbackToFutureAdapter.a completer = b;
        // Creates the release future only once; a camera already in RELEASED gets the preset
        // future r.c.b instead of a new D-backed one.
        if (camera.o_2 == null) {
            if (camera.e_3 != Camera2CameraImpl.InternalState.RELEASED) {
                camera.o_2 = CallbackToFutureAdapter.a(new D(camera));
            } else {
                camera.o_2 = r.c.b;
            }
        }
        com.google.common.util.concurrent.n releaseFuture = camera.o_2;
        // The release path depends on the camera's current internal state.
        int ordinal = camera.e_3.ordinal();
        boolean finishNow = true;
        switch (ordinal) {
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                // Finishing is deferred only when i.a() returns false and L has either no pending
                // entry or one whose flag b is set.
                if (!camera.i.a()) {
                    Camera2CameraImpl.e.a pending = camera.L.a;
                    if (pending == null || pending.b.get()) {
                        finishNow = false;
                    }
                }
                // L is reset before the state switches to RELEASING.
                camera.L.a();
                camera.F(Camera2CameraImpl.InternalState.RELEASING);
                if (finishNow) {
                    androidx.core.util.e.f(null, camera.q.isEmpty());
                    camera.s();
                }
                break;
            case 2:
            case 3:
                // In these states k must be null and q empty before s() completes the release.
                androidx.core.util.e.f(null, camera.k == null);
                camera.F(Camera2CameraImpl.InternalState.RELEASING);
                androidx.core.util.e.f(null, camera.q.isEmpty());
                camera.s();
                break;
            // These states move to RELEASING and finish through r() rather than s().
            case 8:
            case 9:
                camera.F(Camera2CameraImpl.InternalState.RELEASING);
                camera.r();
                break;
            default:
                camera.u("release() ignored due to being in state: " + camera.e_3, null);
                break;
        }
        // Whichever branch ran, the completer follows the shared release future's outcome.
        androidx.camera.core.impl.utils.futures.o.g(releaseFuture, completer);
    }
}
