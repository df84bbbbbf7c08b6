/*
 * Provides one shared KeyboardMetrics whose six double arguments are 0.0 and whose two int
 * arguments are -1.
 */
package com.rennevik.listeners;

import com.rennevik.events.KeyboardMetrics;

import org.jetbrains.annotations.NotNull;

public final class KeyboardEventDefaults {
    @NotNull
    public static final KeyboardMetrics defaultEvent = new KeyboardMetrics(0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, -1, -1);
}
