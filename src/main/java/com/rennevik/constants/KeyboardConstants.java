/*
 * Holds one process-wide mutable static switch; the private constructor stops anyone making
 * instances.
 */
package com.rennevik.constants;

/**
 * Switches of the keyboard controller.
 */
public final class KeyboardConstants {
    /** Keyboard tracking is on unless switched off before the first keyboard view is made. */
    public static boolean enabled = true;

    private KeyboardConstants() {
    }
}
