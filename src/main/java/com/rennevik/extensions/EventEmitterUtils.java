/*
 * Two static helpers take every keyboard event to JS. Events addressed to a view go to that view's
 * event dispatcher, while window-wide notifications go by name to the device event emitter. The
 * private constructor stops anyone making instances.
 */
package com.rennevik.extensions;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;

/**
 * Sends keyboard events to JS: view events through the view's event dispatcher, module events
 * through the device event emitter.
 */
public final class EventEmitterUtils {
    private EventEmitterUtils() {
    }

    public static void dispatchEvent(ReactContext context, int viewId, Event event) {
        // The dispatcher is looked up by the view's tag; when none is found, the event is dropped
        // without an error.
        EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, viewId);
        if (dispatcher != null) {
            dispatcher.dispatchEvent(event);
        }
    }

    public static void sendEvent(ReactContext context, String eventName, WritableMap params) {
        // Goes to every JS subscriber of eventName, with no view or surface attached.
        // KeyboardState builds a fresh params map for each call.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
