/*
 * Wraps one object and casts it to the type each callback needs. scope callback d: an
 * AtomicBoolean that is set when the scope's session has a date. invoke: an event value passed to
 * the listener's d method. Settings change: a DevSupportManagerBase that is told to reload its
 * settings. If an instance holds one kind of object, the other callbacks throw ClassCastException.
 */
package androidx.media3.exoplayer.analytics;

import com.facebook.react.devsupport.DevInternalSettings;
import com.facebook.react.devsupport.DevSupportManagerBase;

import io.sentry.Session;
import io.sentry.f1;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class U
        implements androidx.media3.common.util.r.a, DevInternalSettings.Listener, f1 {
    public final Object a;

    public U(Object obj) {
        this.a = obj;
    }

    @Override // io.sentry.f1
    public void d(io.sentry.P scope) {
        Session session = scope.m();
        // When the scope has no session, the flag is left as it is, and no path here clears it.
        if (session != null) {
            Date date = session.a;
            // Flags the wrapped AtomicBoolean once the session carries a date.
            if ((date == null ? null : (Date) date.clone()) != null) {
                ((AtomicBoolean) this.a).set(true);
            }
        }
    }

    @Override // androidx.media3.common.util.r.a
    public void invoke(Object obj) {
        ((b) obj).d((b.a) this.a);
    }

    @Override // com.facebook.react.devsupport.DevInternalSettings.Listener
    public void onInternalSettingsChanged() {
        ((DevSupportManagerBase) this.a).reloadSettings();
    }
}
