/*
 * Works in two roles. As a Firebase component factory, b builds a heartbeatinfo.e from the
 * container's Context, the e() value of the firebase e instance, the results of container.c and
 * container.a for heartbeatinfo.f and platforminfo.g, and an Executor. As a callback, it passes
 * the stored event value to the listener's w method.
 */
package androidx.media3.exoplayer.analytics;

import android.content.Context;

import java.util.concurrent.Executor;

public final class Y
        implements androidx.media3.common.util.r.a, com.google.firebase.components.e {
    public final Object a;

    public Y(Object obj) {
        this.a = obj;
    }

    @Override // com.google.firebase.components.e
    public Object b(com.google.firebase.components.t container) {
        return new com.google.firebase.heartbeatinfo.e(
                container.get(Context.class),
                container.get(com.google.firebase.e.class).e(),
                container.c(com.google.firebase.components.s.a(com.google.firebase.heartbeatinfo.f.class)),
                container.a(com.google.firebase.platforminfo.g.class),
                (Executor) container.e((com.google.firebase.components.s) this.a));
    }

    @Override
    public void invoke(Object listener) {
        ((b) listener).w((b.a) this.a);
    }
}
