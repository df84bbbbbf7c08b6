/*
 * Holds an Android Context behind the ContextHolder interface; AudioModule supplies the
 * Application instance.
 */
package com.app.audio;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class AppContext implements ContextHolder {
    private final @NotNull Context context;

    public AppContext(@NotNull Context context) {
        this.context = context;
    }
}
