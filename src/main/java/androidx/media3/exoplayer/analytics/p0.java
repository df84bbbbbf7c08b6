/*
 * Static helpers for newer platform APIs. One wraps a render effect in a zero offset effect, which
 * leaves the image where it was. The other creates an empty network event builder.
 */
package androidx.media3.exoplayer.analytics;

import android.graphics.RenderEffect;
import android.media.metrics.NetworkEvent;

public final class p0 {
    public static RenderEffect a(RenderEffect renderEffect) {
        RenderEffect createOffsetEffect;
        createOffsetEffect = RenderEffect.createOffsetEffect(0.0f, 0.0f, renderEffect);
        return createOffsetEffect;
    }

    public static NetworkEvent.Builder b() {
        NetworkEvent.Builder builder;
        builder = new NetworkEvent.Builder();
        return builder;
    }
}
