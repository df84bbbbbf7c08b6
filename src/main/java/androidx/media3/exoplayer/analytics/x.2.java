/*
 * Keeps two objects whose meaning depends on the constructor. The analytics form holds an event
 * time and a format and gives both to the listener's G. The uploader form holds an uploader and a
 * transport context and, run as a critical section, returns what the uploader's c field gives from
 * H0 for that context.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.util.ListenerSet;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class x implements ListenerSet.Event, SynchronizationGuard.CriticalSection {
    public final Object a;
    public final Object b;

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((AnalyticsListener) obj).G((AnalyticsListener.EventTime) this.a, (androidx.media3.common.s) this.b);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        // Works only on instances built with the uploader constructor; otherwise the casts fail.
        return ((Uploader) this.a).c.H0((com.google.android.datatransport.runtime.j) this.b);
    }

    public x(AnalyticsListener.EventTime eventTime, androidx.media3.common.s format, androidx.media3.exoplayer.g evaluation) {
        this.a = eventTime;
        this.b = format;
    }

    public x(Uploader uploader, com.google.android.datatransport.runtime.j transportContext) {
        this.a = uploader;
        this.b = transportContext;
    }
}
