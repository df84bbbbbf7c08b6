/*
 * Keeps two objects for three callbacks: an analytics event passing an event time and counters to
 * the listener's E, a media library request handler, and a critical section that hands an iterable
 * to k0 on the uploader's c. The library path answers the recent root id. When the library's h.m
 * is set and the playback state is not 1, it returns one item wrapped by j.c. When h.m is null, it
 * returns a result built by o.b from -6.
 */
package androidx.media3.exoplayer.analytics;

import android.os.SystemClock;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.session.M2;
import androidx.media3.session.P0;
import androidx.media3.session.X0;
import androidx.media3.session.j1;
import androidx.media3.session.t1;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class z implements ListenerSet.Event, M2.e, SynchronizationGuard.CriticalSection {
    public final Object a;
    /**
     * a and b hold an event time and counters, a media id and params, or an uploader and an
     * iterable, and each callback casts them to its own pair.
     */
    public final Object b;

    public z(Object obj, Object obj2) {
        this.a = obj;
        this.b = obj2;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).E((AnalyticsListener.EventTime) this.a, (androidx.media3.exoplayer.f) this.b);
    }

    @Override // androidx.media3.session.M2.e
    public final Object c(t1 sessionImpl, j1.d controllerInfo, int i) {
        com.google.common.util.concurrent.l future;
        t1 libraryImpl = (X0) sessionImpl;
        String mediaId = (String) this.a;
        P0 params = (P0) this.b;
        libraryImpl.getClass();
        if (!Objects.equals(mediaId, "androidx.media3.session.recent.root")) {
            libraryImpl.t(controllerInfo);
            throw null;
        }
        if (libraryImpl.h.m != null) {
            if (libraryImpl.s_2.getPlaybackState() == 1) {
                new com.google.common.util.concurrent.q<>();
                if (libraryImpl.x_2) {
                    libraryImpl.d().getClass();
                }
                throw null;
            }
            // Builds the single browsable, non-playable recent item.
            androidx.media3.common.w.c.a clippingBuilder = new androidx.media3.common.w.c.a();
            ImmutableMap.of();
            ImmutableList.of();
            List emptyList = Collections.EMPTY_LIST;
            ImmutableList.of();
            androidx.media3.common.w.f.a liveBuilder = new androidx.media3.common.w.f.a();
            androidx.media3.common.w.h requestMetadata = androidx.media3.common.w.h.d;
            androidx.media3.common.A.a metadataBuilder = new androidx.media3.common.A.a();
            metadataBuilder.q = Boolean.FALSE;
            metadataBuilder.r = Boolean.TRUE;
            androidx.media3.common.A metadata = new androidx.media3.common.A(metadataBuilder);
            // The item id is the recent item constant. Its clipping, live and request metadata
            // parts come from default builders and the shared h.d instance.
            List items = ImmutableList.of(new androidx.media3.common.w("androidx.media3.session.recent.item",
                    new androidx.media3.common.w.d(clippingBuilder), null, new androidx.media3.common.w.f(liveBuilder), metadata, requestMetadata));
            String resultConstant = androidx.media3.session.o.g;
            // Each item is passed to o.c before the result is built.
            for (androidx.media3.common.w item : (List<androidx.media3.common.w>) items) {
                androidx.media3.session.o.c(item);
            }
            // The result carries 0, the current elapsed realtime, the caller's params, a copy of
            // the items and 3, and j.c wraps it for return.
            future = com.google.common.util.concurrent.j.c(new androidx.media3.session.o<>(0, SystemClock.elapsedRealtime(),
                    params, null, ImmutableList.copyOf(items), 3));
        } else {
            future = com.google.common.util.concurrent.j.c(androidx.media3.session.o.b(-6));
        }
        return future;
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        ((Uploader) this.a).c.k0((Iterable) this.b);
        return null;
    }

    /**
     * Keeps only the media id in a and the params in b, matching the casts in c.
     */
    public z(String str, int i, int i2, P0 params) {
        this.a = str;
        this.b = params;
    }
}
