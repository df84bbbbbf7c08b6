/*
 * Static helper that sets the DRM type on a playback metrics builder.
 */
package androidx.media3.exoplayer.analytics;

import android.media.metrics.PlaybackMetrics;

public final class o0 {
    public static void b(PlaybackMetrics.Builder builder, int i) {
        builder.setDrmType(i);
    }
}
