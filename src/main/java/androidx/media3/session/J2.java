/*
 * Runs consumer c on value d unless controller a reports i(), and completes future b in every
 * case. It completes with null when the consumer is skipped or returns, and with the thrown error
 * when it fails.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.AbstractFuture;

public final class J2 implements Runnable {
    public final t1 a;
    public final com.google.common.util.concurrent.q b;
    public final androidx.media3.common.util.k c;
    public final com.google.common.util.concurrent.n d;

    public J2(t1 a, com.google.common.util.concurrent.q b, androidx.media3.common.util.k c,
            com.google.common.util.concurrent.n d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final void run() {
        boolean released = this.a.i();
        AbstractFuture future = this.b;
        // When skipped, the future is still set to null so anything waiting on it completes.
        if (released) {
            future.l(null);
            return;
        }
        try {
            this.c.accept(this.d);
            future.l(null);
        } catch (Throwable th) {
            future.m(th);
        }
    }
}
