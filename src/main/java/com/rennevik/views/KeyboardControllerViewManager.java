/*
 * Makes the KeyboardControllerView as a plain FrameLayout. When the keyboard flag is on, it
 * attaches a KeyboardState that follows the keyboard through the view's insets and focus.
 */
package com.rennevik.views;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.rennevik.listeners.KeyboardFlags;
import com.rennevik.listeners.KeyboardState;

/**
 * The keyboard view JS wraps its screen in; it follows the keyboard while keyboard tracking is on.
 */
public class KeyboardControllerViewManager extends ViewGroupManager<FrameLayout> {
    public static final String NAME = "KeyboardControllerView";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        FrameLayout view = new FrameLayout(reactContext);
        if (KeyboardFlags.keyboardEnabled) {
            // The KeyboardState is not stored, because the listeners it registers on the view hold
            // it and keep it alive. With the flag off, the view sends no keyboard events.
            new KeyboardState(reactContext, view);
        }
        return view;
    }
}
