/*
 * Forwards an e0 call with the held session's c value, the sequence number supplied by the caller
 * and the two held ints b and c; RemoteException from it propagates.
 */
package androidx.media3.session;

import android.os.RemoteException;

public final class M implements E0.c {
    public final E0 a;
    public final int b;
    public final int c;

    public M(E0 a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final void e(l iMediaSession, int sequence) throws RemoteException {
        iMediaSession.e0(this.a.c, sequence, this.b, this.c);
    }
}
