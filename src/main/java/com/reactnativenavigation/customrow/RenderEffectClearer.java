/*
 * Removes any render effect from a FrameLayout by passing null; View.setRenderEffect requires API
 * level 31.
 */
package com.reactnativenavigation.customrow;

import android.widget.FrameLayout;

public final class RenderEffectClearer {
    public static void clearRenderEffect(FrameLayout frameLayout) {
        frameLayout.setRenderEffect(null);
    }
}
