/*
 * Declares the calls an implementer must accept. These include two methods taking a b listener,
 * one binding to a player and a Looper, reports of errors, sink info, names, formats with
 * evaluations, counters and long timing values, and a release. It also extends four interfaces
 * from the common, source, upstream and drm packages, so it receives their callbacks as well.
 */
package androidx.media3.exoplayer.analytics;

import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.audio.AudioSink;

import com.google.common.collect.ImmutableList;

public interface a extends androidx.media3.common.F.c, androidx.media3.exoplayer.source.C,
        androidx.media3.exoplayer.upstream.c.a, androidx.media3.exoplayer.drm.e {
    void D(b listener);

    void F(Exception error);

    void J(AudioSink.a sinkInfo);

    void K(androidx.media3.exoplayer.S player, Looper looper);

    void O();

    void R(AudioSink.a sinkInfo);

    void W(Exception error);

    void Y(long time);

    void Z(Exception error);

    void c(String name);

    void d(String name);

    /**
     * periodId may be null, and the queue list has no type parameter.
     */
    void f0(ImmutableList queue, @Nullable androidx.media3.exoplayer.source.v.b periodId);

    void g(androidx.media3.exoplayer.f counters);

    void j(androidx.media3.exoplayer.f counters);

    /**
     * l and p0 both take a format, and the evaluation passed with it may be null.
     */
    void l(androidx.media3.common.s format, @Nullable androidx.media3.exoplayer.g evaluation);

    void l0(long first, int count, long second);

    void n(long time, Object output);

    void p0(androidx.media3.common.s format, @Nullable androidx.media3.exoplayer.g evaluation);

    void q0(androidx.media3.exoplayer.f counters);

    void r(androidx.media3.exoplayer.f counters);

    void release();

    void s(long first, long second, String name);

    void t0(long first, long second, String name);

    void u(int count, long time);

    void w(b listener);

    void z(int count, long time);
}
