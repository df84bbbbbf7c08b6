/*
 * Emits named events through React's device event emitter, converting a Bundle into a map first;
 * both methods report whether the event went out.
 */
package com.alrolio.reactnativenotifications.core;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends notification events to JS through the device event emitter.
 */
public class JsIOHelper {

    public boolean sendEventToJS(String eventName, Bundle data, ReactContext reactContext) {
        // With a null context, as before React is up, the event is dropped and false is returned;
        // nothing is queued for later.
        if (reactContext != null) {
            sendEventToJS(eventName, Arguments.fromBundle(data), reactContext);
            return true;
        }
        return false;
    }

    public boolean sendEventToJS(String eventName, WritableMap data, ReactContext reactContext) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
            return true;
        }
        return false;
    }
}
