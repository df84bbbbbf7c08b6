package androidx.media3.exoplayer.analytics;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.ListenerSet;

import com.facebook.react.bridge.ReadableMap;

import io.sentry.f1;

import java.io.Serializable;

/**
 * Pairs a serializable with an object for two callbacks. As a listener event they are a playback
 * error and an event time, passed to the analytics listener's D. As a Sentry scope callback they
 * are a string key and a React Native map.
 */
public final class t implements ListenerSet.Event, f1 {
    public final Object a;
    public final Serializable b;

    /**
     * The serializable argument comes first but is stored in b, and the object goes to a.
     */
    public t(Serializable serializable, Object obj) {
        this.a = obj;
        this.b = serializable;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).D((AnalyticsListener.EventTime) this.a, (PlaybackException) this.b);
    }

    @Override // io.sentry.f1
    public final void d(io.sentry.P p) {
        String str = (String) this.b;
        ReadableMap readableMap = (ReadableMap) this.a;
        // A null map calls w with the key alone. Otherwise the map is converted to a HashMap and
        // given to k with the key.
        if (readableMap == null) {
            p.w(str);
            return;
        } else {
            p.k(str, readableMap.toHashMap());
            return;
        }
    }
}
