// Stand-in for Sentry's logcat adapter (io.sentry.android.core.SentryLogcatAdapter, shrunk to T): logs to Android's log.
package io.sentry.android.core;

import android.util.Log;

public final class T {
    private T() {
    }

    /** Log.e(tag, msg). */
    public static int b(String tag, String msg) {
        return Log.e(tag, msg);
    }

    /** Log.e(tag, msg, tr). */
    public static int c(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    /** Log.w(tag, msg). */
    public static int d(String tag, String msg) {
        return Log.w(tag, msg);
    }

    /** Log.w(tag, msg, tr). */
    public static int e(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }
}
