/*
 * Shares one Handler bound to the main Looper and created at class load, so work posted to it runs
 * on the main thread.
 */
package com.dranovio;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class MainThreadHandler {
    @NotNull
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
