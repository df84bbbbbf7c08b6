package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;

public final class r implements ListenerSet.Event {
    public final AnalyticsListener.EventTime a;
    public final boolean b;
    public final int c;

    public r(AnalyticsListener.EventTime eventTime, boolean z, int i) {
        this.a = eventTime;
        this.b = z;
        this.c = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).b(this.a, this.b, this.c);
    }
}
