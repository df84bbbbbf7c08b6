/*
 * Runnable for the pre-capture step of a screen-flash capture: it asks the task's d_3 to apply the
 * flash UI with a deadline three seconds ahead and the listener held in the shared reference, then
 * completes the completer with null.
 */
package androidx.camera.camera2.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class D0 implements Runnable {
    public final m0.g a;
    public final AtomicReference b;
    public final CallbackToFutureAdapter.a c;

    public D0(m0.g task, AtomicReference listenerRef, CallbackToFutureAdapter.a completer) {
        a = task;
        this.b = listenerRef;
        this.c = completer;
    }

    @Override
    public final void run() {
        m0.g task = a;
        task.getClass();
        androidx.camera.core.d0.a("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
        long currentTimeMillis = System.currentTimeMillis();
        // Deadline three seconds from now.
        long deadline = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis;
        // The listener is read when the task runs, so a value set after scheduling is still used.
        androidx.camera.core.V.j listener = (androidx.camera.core.V.j) this.b.get();
        task.d_3.a(deadline, listener);
        this.c.b(null);
    }
}
