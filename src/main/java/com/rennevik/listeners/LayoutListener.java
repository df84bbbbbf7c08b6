/*
 * On each global layout pass of the observed tree, forwards the ViewGroup captured at construction
 * to the host's onLayout, so the host receives the same container every time.
 */
package com.rennevik.listeners;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardLayoutHost callback;
    public final ViewGroup container;

    public LayoutListener(KeyboardLayoutHost keyboardLayoutHost, ViewGroup viewGroup) {
        this.callback = keyboardLayoutHost;
        this.container = viewGroup;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        this.callback.onLayout(this.container);
    }
}
