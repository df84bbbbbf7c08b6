/*
 * Copies KeyboardConstants.enabled once, at class initialization, into the final keyboardEnabled;
 * later reads return that copy.
 */
package com.rennevik.listeners;

import com.rennevik.constants.KeyboardConstants;

import kotlin.jvm.internal.Reflection;

public final class KeyboardFlags {
    public static final boolean keyboardEnabled;

    static {
        Reflection.getOrCreateKotlinClass(KeyboardState.class).getQualifiedName();
        keyboardEnabled = KeyboardConstants.enabled;
    }
}
