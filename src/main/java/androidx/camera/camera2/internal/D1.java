/*
 * Runnable that carries a P1 sequence number; if P1's counter k still matches it, the task clears
 * m, cancels and drops the pending future j, and completes any stored completer s with a false
 * result.
 */
package androidx.camera.camera2.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.Future;

public final class D1 implements Runnable {
    public final P1 a;
    public final long b;

    public D1(P1 control, long sequence) {
        a = control;
        this.b = sequence;
    }

    @Override
    public final void run() {
        P1 control = a;
        long current = control.k;
        // A mismatch, for example scheduled at 5 while k is now 6, makes the task a no-op.
        if (this.b == current) {
            control.m = false;
            Future future = control.j;
            if (future != null) {
                future.cancel(true);
                control.j = null;
            }
            CallbackToFutureAdapter.a<androidx.camera.core.E> completer = control.s;
            if (completer != null) {
                completer.b(new androidx.camera.core.E(false));
                control.s = null;
            }
        }
    }
}
