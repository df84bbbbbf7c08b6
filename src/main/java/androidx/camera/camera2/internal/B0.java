/*
 * Adapter whose stored target is an m0.g, a CameraX or a Q2, each read by one callback. apply
 * registers a listener on the camera control and wraps that listener's future with a millisecond
 * timeout on the task's executor. attachCompleter drives CameraX shutdown by releasing every
 * camera in the repository and completing once deinit finishes. invoke forwards Q2's m_2 to a
 * player listener.
 */
package androidx.camera.camera2.internal;

import androidx.camera.core.CameraX;
import androidx.camera.core.impl.CameraInternal;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.media3.common.util.r;
import androidx.media3.session.Q2;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public final class B0 implements androidx.camera.core.impl.utils.futures.a, CallbackToFutureAdapter.b, r.a {
    // Holds an m0.g, a CameraX or a Q2, depending on the interface in use.
    public final Object a;

    public B0(Object target) {
        a = target;
    }

    @Override
    public com.google.common.util.concurrent.n apply(Object input) {
        Void v = (Void) input;
        E0 check = new E0();
        m0.g task = (m0.g) a;
        androidx.camera.core.impl.utils.executor.e executor = task.c_3;
        long timeoutNanos = ((m0.g) null).f;
        long toMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos);
        m0.f listener = new m0.f(check);
        u cameraControl = task.a;
        cameraControl.p(listener);
        i0 removal = new i0(0, cameraControl, listener);
        CallbackToFutureAdapter.c future = listener.b;
        // The i0 task is queued on the control's executor and runs once the listener's future
        // finishes.
        future.b.addListener(removal, cameraControl.c_3);
        // f combines the listener future, the task executor and the millisecond timeout into the
        // returned future.
        return CallbackToFutureAdapter.a(new androidx.camera.core.impl.utils.futures.f(future, executor, toMillis));
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.a completer) {
        CameraX cameraX = (CameraX) a;
        androidx.camera.core.impl.F repository = cameraX.a;
        Object lock;
        lock = repository.a;
        com.google.common.util.concurrent.n deinitFuture;
        synchronized (lock) {
            // With no cameras left, the stored deinit future is reused, or r.c.b is used if none
            // was ever started.
            if (repository.b.isEmpty()) {
                deinitFuture = repository.d;
                if (deinitFuture == null) {
                    deinitFuture = androidx.camera.core.impl.utils.futures.r.c.b;
                }
            } else {
                // The deinit future is created once and kept in d, so repeated shutdown calls
                // share it.
                CallbackToFutureAdapter.c pending = repository.d;
                if (pending == null) {
                    pending = CallbackToFutureAdapter.a(new androidx.camera.core.impl.E(repository));
                    repository.d = pending;
                }
                // Cameras are moved to c before their release, and each release attaches a
                // compat.k listener that runs on executor c.a().
                repository.c.addAll(repository.b.values());
                for (CameraInternal cameraInternal : (Collection<CameraInternal>) repository.b.values()) {
                    cameraInternal.release()
                            .addListener(new androidx.camera.camera2.internal.compat.k(1, repository, cameraInternal),
                            androidx.camera.core.impl.utils.executor.c.a());
                }
                // Clearing b under the lock means a later call takes the empty branch and reuses
                // d.
                repository.b.clear();
                deinitFuture = pending;
            }
        }
        // After the deinit future finishes, v receives the completer and runs on CameraX's
        // executor d.
        deinitFuture.addListener(new androidx.camera.core.v(0, cameraX, completer), cameraX.d);
        return "CameraX shutdownInternal";
    }

    @Override
    public void invoke(Object listener) {
        ((androidx.media3.common.F.c) listener).m0(((Q2) a).m_2);
    }
}
