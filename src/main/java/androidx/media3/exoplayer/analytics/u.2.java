/*
 * Keeps one object that four callbacks cast to what they need: an event time for the listener's F,
 * a persistence object whose h runs inside a synchronization guard, a React host passed to
 * ReactHostImpl.v, and a React Native map for Sentry. The Sentry path copies message, type,
 * category, origin, level and non-null data entries into a breadcrumb, adds it to the scope, and
 * then hands the to entry of navigation breadcrumbs to o.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.runtime.BridgelessAtomicRef;
import com.facebook.react.runtime.ReactHostImpl;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import io.sentry.SentryLevel;
import io.sentry.f1;

import java.util.Iterator;
import java.util.Map;

public final class u implements ListenerSet.Event, BridgelessAtomicRef.a, SynchronizationGuard.CriticalSection, f1 {
    /**
     * Its type depends on the constructor, so each callback is valid only on instances built for
     * it. A mismatched cast throws ClassCastException.
     */
    public final Object a;

    public u(Object obj) {
        this.a = obj;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).F((AnalyticsListener.EventTime) this.a);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        return ((com.google.android.datatransport.runtime.scheduling.persistence.d) this.a).h();
    }

    @Override // com.facebook.react.runtime.BridgelessAtomicRef.a
    public final Object get() {
        return ReactHostImpl.v((ReactHostImpl) this.a);
    }

    @Override // io.sentry.f1
    public final void d(io.sentry.P p) {
        String category;
        ReadableMap dataMap;
        String screen = null;
        ReadableMap readableMap = (ReadableMap) this.a;
        io.sentry.f breadcrumb = new io.sentry.f();
        if (readableMap.hasKey("message")) {
            breadcrumb.d = readableMap.getString("message");
        }
        if (readableMap.hasKey("type")) {
            breadcrumb.e = readableMap.getString("type");
        }
        if (readableMap.hasKey("category")) {
            breadcrumb.g = readableMap.getString("category");
        }
        // Origin is always set, and defaults to react-native when the key is missing.
        if (readableMap.hasKey("origin")) {
            breadcrumb.h = readableMap.getString("origin");
        } else {
            breadcrumb.h = "react-native";
        }
        // A level other than debug, error, fatal or warning, such as info or unknown text, becomes
        // INFO. With no level key the field stays unset.
        if (readableMap.hasKey("level")) {
            String levelName = readableMap.getString("level");
            SentryLevel sentryLevel = SentryLevel.DEBUG;
            switch (levelName) {
                case "debug":
                    breadcrumb.i = sentryLevel;
                    break;
                case "error":
                    breadcrumb.i = SentryLevel.ERROR;
                    break;
                case "fatal":
                    breadcrumb.i = SentryLevel.FATAL;
                    break;
                case "warning":
                    breadcrumb.i = SentryLevel.WARNING;
                    break;
                default:
                    breadcrumb.i = SentryLevel.INFO;
                    break;
            }
        }
        if (readableMap.hasKey("data")) {
            Iterator<Map.Entry<String, Object>> it = readableMap.getMap("data").toHashMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> next = it.next();
                // Entries with null values are dropped, and each of the rest is added through b.
                if (next.getValue() != null) {
                    breadcrumb.b(next.getKey(), next.getValue());
                }
            }
        }
        // The breadcrumb is added before the screen lookup, so errors caught while reading the to
        // entry cannot affect it.
        p.b(breadcrumb);
        if (readableMap.hasKey("category")) {
            category = readableMap.getString("category");
        } else {
            category = null;
        }
        // Only category navigation is checked. For example, data with to set to Home passes Home
        // to o, while any other category leaves screen null and o uncalled.
        if (category != null && "navigation".equals(category)) {
            if (readableMap.hasKey("data")) {
                dataMap = readableMap.getMap("data");
            } else {
                dataMap = null;
            }
            try {
                if (dataMap != null && dataMap.hasKey("to")) {
                    screen = dataMap.getString("to");
                }
            } catch (Throwable unused) {
                // Malformed navigation data leaves the screen unset.
            }
        }
        if (screen != null) {
            p.o(screen);
        }
    }

    public u(AnalyticsListener.EventTime eventTime, androidx.media3.exoplayer.f counters) {
        this.a = eventTime;
    }
}
