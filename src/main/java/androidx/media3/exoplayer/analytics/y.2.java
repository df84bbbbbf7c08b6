/*
 * Acts as a listener event chosen by a stored int, a list helper, a reflective extractor
 * constructor lookup and a session callback. When a is 0, the event only touches an analytics
 * listener; any other value calls M(1) on a player listener. The lookup uses reflection, so the
 * FLAC classes are needed only at run time.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.session.M2;
import androidx.media3.session.X0;
import androidx.media3.session.j1;
import androidx.media3.session.t1;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class y implements ListenerSet.Event, androidx.media3.extractor.k.a.a_2, M2.e {
    public final int a;

    public y(int i) {
        this.a = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.a) {
            case 0:
                ((AnalyticsListener) obj).getClass();
                return;
            default:
                ((androidx.media3.common.F.c) obj).M(1);
                return;
        }
    }

    /**
     * Counts from the end, so an i of 1 returns the last element. For example, list [a, b, c] with
     * i 2 gives b, while an i of 0 or above the size throws IndexOutOfBoundsException.
     */
    public static Object b(int i, List list) {
        return list.get(list.size() - i);
    }

    @Override // androidx.media3.extractor.k.a.a_2
    public final Constructor a() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Only offered when the optional FLAC extension is on the classpath and its native library loads.
        if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable", new Class[0]).invoke(null, new Object[0]))) {
            // The returned constructor takes a single int argument.
            return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(androidx.media3.extractor.Extractor.class).getConstructor(Integer.TYPE);
        }
        // Null means the FLAC library reported itself unavailable.
        return null;
    }

    @Override // androidx.media3.session.M2.e
    public final Object c(t1 sessionImpl, j1.d controllerInfo, int i) {
        ((X0) sessionImpl).t(controllerInfo);
        throw null;
    }

    /**
     * Fixes a to 0, so this form's invoke always takes the analytics branch.
     */
    public y(AnalyticsListener.EventTime eventTime, androidx.media3.common.A metadata) {
        this.a = 0;
    }
}
