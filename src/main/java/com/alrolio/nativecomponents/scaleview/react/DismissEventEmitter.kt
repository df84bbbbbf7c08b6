/*
 * Sends an event with no payload to JavaScript through React's device event emitter, using the
 * listener id as the event name; a null id sends nothing.
 */
package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

class DismissEventEmitter(reactContext: ReactContext) {
    private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter =
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)

    fun emitDismissEvent(eventListenerId: String?) {
        eventListenerId?.let { eventId ->
            emitter.emit(eventId, null)
        }
    }
}
