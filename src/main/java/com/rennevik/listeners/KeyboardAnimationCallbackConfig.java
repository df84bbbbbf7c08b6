/*
 * Config value with one mutable flag; the other settings appear only as fixed numbers in hashCode
 * and toString, so equality and hashing vary only with hasTranslucentNavigationBar.
 */
package com.rennevik.listeners;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyboardAnimationCallbackConfig {
    public boolean hasTranslucentNavigationBar = false;

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardAnimationCallbackConfig)) {
            return false;
        }
        KeyboardAnimationCallbackConfig other = (KeyboardAnimationCallbackConfig) obj;
        other.getClass();
        // Two configs are equal exactly when their flags match.
        return this.hasTranslucentNavigationBar == other.hasTranslucentNavigationBar;
    }

    @Override
    public final int hashCode() {
        // The constants 7, 8 and 1 are folded in through h.a, and the flag's Boolean hash is added
        // to that result.
        return Boolean.hashCode(this.hasTranslucentNavigationBar) + androidx.compose.ui.graphics.drawscope.h.a(1,
                androidx.compose.ui.graphics.drawscope.h.a(8, Integer.hashCode(7) * 31, 31), 31);
    }

    @Override
    @NotNull
    public final String toString() {
        return "KeyboardAnimationCallbackConfig(persistentInsetTypes=7, deferredInsetTypes=8, dispatchMode=1, hasTranslucentNavigationBar=" + this.hasTranslucentNavigationBar + ")";
    }
}
