/*
 * As a listener event, passes the stored object as an event time, with the stored int, to the
 * analytics listener's k. As a session callback, passes the E0 session's c, the given int and the
 * stored int to the controller's o0.
 */
package androidx.media3.exoplayer.analytics;

import android.os.RemoteException;

import androidx.media3.common.util.ListenerSet;

public final class v implements ListenerSet.Event, androidx.media3.session.E0.c {
    public final int a;
    public final Object b;

    public v(Object obj, int i) {
        this.a = i;
        this.b = obj;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).k((AnalyticsListener.EventTime) this.b, this.a);
    }

    @Override // androidx.media3.session.E0.c
    public final void e(androidx.media3.session.l controller, int i) throws RemoteException {
        controller.o0(((androidx.media3.session.E0) this.b).c, i, this.a);
    }
}
