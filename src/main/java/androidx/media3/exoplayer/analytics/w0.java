/*
 * Reads the rounded corner for position 0 from the window insets. The result may be null when the
 * display has no such corner.
 */
package androidx.media3.exoplayer.analytics;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class w0 {
    public static RoundedCorner a(WindowInsets windowInsets) {
        RoundedCorner roundedCorner;
        roundedCorner = windowInsets.getRoundedCorner(0);
        return roundedCorner;
    }
}
