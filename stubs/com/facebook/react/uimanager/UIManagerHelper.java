// Stand-in for React Native's UIManagerHelper: finds the surface and the event dispatcher of a view. There is one
// surface here, and its dispatcher hands each event to JS through RCTEventEmitter (recorded by ReactContext).
package com.facebook.react.uimanager;

import android.content.Context;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class UIManagerHelper {
    public static final int DEFAULT_SURFACE_ID = 1;

    public static int getSurfaceId(Context context) {
        // Ignores the context; React Native reads a ThemedReactContext's surface id, else -1.
        return DEFAULT_SURFACE_ID;
    }

    @Nullable
    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        return event -> event.dispatch(context.getJSModule(RCTEventEmitter.class));
    }
}
