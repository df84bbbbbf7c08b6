/*
 * Listener event that keeps an event time and an int, and on invoke passes both to the analytics
 * listener's r callback.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;

public final class p implements ListenerSet.Event {
    public final AnalyticsListener.EventTime a;
    public final int b;

    public p(AnalyticsListener.EventTime eventTime, int i, long j) {
        this.a = eventTime;
        this.b = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).r(this.a, this.b);
    }
}
