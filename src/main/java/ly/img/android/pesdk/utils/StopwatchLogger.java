package ly.img.android.pesdk.utils;

import com.fullstory.FS;

import org.jetbrains.annotations.NotNull;

/**
 * Log tool for the developer to time blocks.
 */
public final class StopwatchLogger {
    public long startNanos;
    @NotNull
    public String label;

    /**
     * Logs the time passed since {@link #startNanos}, prefixed with {@link #label}.
     */
    public final void logElapsed() {
        // Nanosecond difference from a monotonic clock, so wall clock changes do not affect the
        // result.
        long elapsed = (System.nanoTime() - startNanos);

        // Divides by one million to turn nanoseconds into milliseconds, e.g. 2500000 ns logs as
        // 2.5ms.
        FS.log_i("TimeIt", label + " take " + (elapsed / 1000000f) + "ms");
    }
}
