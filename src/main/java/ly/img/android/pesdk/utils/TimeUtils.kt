/*
 * Turns nanosecond durations into clock-style text through TimeConverter.
 */
package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Formats media times for the editor's texts.
 */
object TimeUtils {

    /**
     * A duration in nanoseconds as minutes and seconds, e.g. 3 s -> "0:03", 75 s -> "1:15"; hours lead when there
     * are any ("1:00:05").
     */
    @JvmStatic
    fun formatNanos(nanos: Long): String {
        // Truncates to whole seconds, so 2.9 s shows as "0:02".
        val totalSeconds = TimeConverter.convert(nanos, TimeUnit.NANOSECONDS, TimeUnit.SECONDS)
        val hours = totalSeconds / 3600
        // Minutes are taken modulo 60 because whole hours are printed separately: 3725 s gives 1
        // h, 2 min and 5 s, shown as "1:02:05".
        val minutes = totalSeconds / 60 % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            // Locale.ROOT keeps the digits and separators the same on every device locale.
            String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
        }
    }
}
