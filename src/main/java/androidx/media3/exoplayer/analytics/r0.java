/*
 * Sets the fixed player version string on a playback metrics builder and returns the setter's
 * result.
 */
package androidx.media3.exoplayer.analytics;

import android.media.metrics.PlaybackMetrics;

public final class r0 {
    public static PlaybackMetrics.Builder b(PlaybackMetrics.Builder builder) {
        PlaybackMetrics.Builder playerVersion;
        playerVersion = builder.setPlayerVersion("1.4.1");
        return playerVersion;
    }
}
