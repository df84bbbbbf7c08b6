package androidx.media3.exoplayer.analytics;

import android.view.RoundedCorner;
import android.view.WindowInsets;

/**
 * Reads the rounded corner for position 1 from the window insets. The result may be null when the
 * display has no such corner.
 */
public final class x0 {
    public static RoundedCorner b(WindowInsets windowInsets) {
        RoundedCorner roundedCorner;
        roundedCorner = windowInsets.getRoundedCorner(1);
        return roundedCorner;
    }
}
