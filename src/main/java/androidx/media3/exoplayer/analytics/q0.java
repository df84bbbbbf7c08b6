/*
 * Sets the fixed player name on a playback metrics builder and returns the setter's result.
 */
package androidx.media3.exoplayer.analytics;

import android.media.metrics.PlaybackMetrics;

public final class q0 {
    public static PlaybackMetrics.Builder b(PlaybackMetrics.Builder builder) {
        PlaybackMetrics.Builder playerName;
        playerName = builder.setPlayerName("AndroidXMedia3");
        return playerName;
    }
}
