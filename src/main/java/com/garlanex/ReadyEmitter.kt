/*
 * Resolves the running React instance through the application's ReactNativeHost and emits
 * SharedStorage_onReady to JS with no payload; without a current React context nothing happens.
 */
package com.garlanex

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garlanex.config.SharedConfig
import com.garlanex.storage.PreferencesStorage

/**
 * Tells JS that shared storage is ready, if a React context is running.
 */
class ReadyEmitter(
    val context: ReactApplicationContext,
    val config: SharedConfig,
    val storage: PreferencesStorage,
) {
    fun emitReady() {
        val reactNativeHost = (context.applicationContext as? ReactApplication)?.reactNativeHost
        // hasInstance is checked first so that a manager is not created just to send this event.
        val reactInstanceManager = if (reactNativeHost != null && reactNativeHost.hasInstance()) reactNativeHost.reactInstanceManager else null

        val reactContext = reactInstanceManager?.currentReactContext
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("SharedStorage_onReady", null)
    }
}
