/*
 * Holds an event value and an AudioSink.a sink info. When invoked, it casts the argument to b and
 * passes both values to its M method.
 */
package androidx.media3.exoplayer.analytics;

import androidx.media3.exoplayer.audio.AudioSink;

public final class W implements androidx.media3.common.util.r.a {

    public final b.a a;
    public final AudioSink.a b;

    public W(b.a eventTime, AudioSink.a sinkInfo) {
        this.a = eventTime;
        this.b = sinkInfo;
    }

    @Override // androidx.media3.common.util.r.a
    public final void invoke(Object obj) {
        ((b) obj).M(this.a, this.b);
    }
}
