/*
 * Turns each layout pass of the content container into a size in dp and emits windowDidResize only
 * when that size differs from the last one sent. State is one remembered Dimensions value, kept
 * per host.
 */
package com.rennevik.listeners;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.rennevik.extensions.EventEmitterUtils;

/**
 * Tells JS the window's size (dp) whenever a layout pass changes it.
 */
public final class KeyboardLayoutHost {
    private final ThemedReactContext context;
    /**
     * The last size sent. It is null before the first call, and equals(null) is false, so the
     * first layout always sends.
     */
    private Dimensions last;

    public KeyboardLayoutHost(ThemedReactContext context) {
        this.context = context;
    }

    public void onLayout(ViewGroup container) {
        DisplayMetrics metrics = container.getResources().getDisplayMetrics();
        // Pixels to dp: a 1080 by 2340 px container at density 3 gives 360 by 780.
        Dimensions dimensions = new Dimensions(container.getWidth() / metrics.density,
                container.getHeight() / metrics.density);
        // Layout passes that leave the size unchanged send nothing, so JS gets one event per real
        // resize.
        if (dimensions.equals(last)) {
            return;
        }
        last = dimensions;
        WritableMap params = Arguments.createMap();
        params.putDouble("width", dimensions.width);
        params.putDouble("height", dimensions.height);
        EventEmitterUtils.sendEvent(context, "KeyboardController::windowDidResize", params);
    }
}
