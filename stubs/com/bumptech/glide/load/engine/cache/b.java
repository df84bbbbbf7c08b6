// Stand-in for the Honeywell SwiftDecoder SDK's error logger (shrunk, and merged under a Glide class name in the shipped build): logs to Android's log.
package com.bumptech.glide.load.engine.cache;

import android.util.Log;

public final class b {
    private b() {
    }

    public static void d(Throwable e) {
        Log.e("SwiftDecoder", String.valueOf(e.getMessage()), e);
    }

    public static void e(String message) {
        Log.e("SwiftDecoder", String.valueOf(message));
    }
}
