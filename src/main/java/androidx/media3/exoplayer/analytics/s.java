/*
 * Keeps one object whose type depends on the constructor. The event form keeps a list, and its
 * invoke only touches the listener. The session form keeps an E0 and forwards that session's c
 * field and the given int to the controller's Z.
 */
package androidx.media3.exoplayer.analytics;

import android.os.RemoteException;

import androidx.media3.common.util.ListenerSet;

import java.util.List;

public final class s implements ListenerSet.Event, androidx.media3.session.E0.c {
    public final Object a;

    public s(AnalyticsListener.EventTime eventTime, List list) {
        this.a = list;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).getClass();
    }

    @Override // androidx.media3.session.E0.c
    public final void e(androidx.media3.session.l controller, int i) throws RemoteException {
        // The cast to E0 means e must only run on instances built with the session constructor.
        controller.Z(((androidx.media3.session.E0) this.a).c, i);
    }

    public s(androidx.media3.session.E0 session) {
        this.a = session;
    }
}
