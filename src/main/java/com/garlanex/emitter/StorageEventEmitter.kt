/*
 * Forwards storage set and remove notifications to JavaScript as one "SharedStorage_onSet" device
 * event, and a removal is shown by the absence of a "value" entry. Both public methods go through
 * one private path. That path tries to emit only when SoLoader reports it is initialized and the
 * application's React host already has a live React context. Otherwise it flags the key in the
 * "rn-shared-storage-pending-emit" preferences so the event can be emitted once a React context
 * exists.
 */
package com.garlanex.emitter

import android.content.Context
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.soloader.SoLoader

class StorageEventEmitter(private val context: Context) {
  fun notifySet(key: String, value: String) {
    notifyChanged(key, value)
  }

  fun notifyRemoved(key: String) {
    notifyChanged(key, null)
  }

  private fun notifyChanged(key: String, value: String?) {
    // Try to emit immediately if SoLoader is initialized and events can be sent to JS.
    // If immediate emission fails, mark this key as needing emission
    // when React context becomes available
    val emitted =
      try {
        // Errors raised while SoLoader is still initializing or not ready count as "not emitted",
        // so they lead to the pending path instead of reaching the caller.
        if (SoLoader.isInitialized()) {
          // Try immediate emission
          tryEmitToJs(
            "SharedStorage_onSet",
            WritableNativeMap().apply {
              putString("key", key)
              // Leaving out the value entry, rather than putting null, is what tells a removal
              // apart from a set.
              if (value != null) putString("value", value)
            },
          )
        } else {
          false
        }
      } catch (e: ExceptionInInitializerError) {
        // SoLoader is still initializing, skip immediate emit
        false
      } catch (e: IllegalStateException) {
        // SoLoader not initialized, skip immediate emit
        false
      }

    // Only the key is flagged, with true, and the value is not stored; a set followed by a remove
    // of the same key leaves one flag.
    if (!emitted) {
      // Mark this key as needing emission, for when ReactContext becomes available
      val prefs = context.getSharedPreferences("rn-shared-storage-config", Context.MODE_PRIVATE)
      val dataPrefs = context.getSharedPreferences("rn-shared-storage-data", Context.MODE_PRIVATE)
      val pendingPrefs =
        context.getSharedPreferences("rn-shared-storage-pending-emit", Context.MODE_PRIVATE)

      // Mark this specific key as pending emission
      pendingPrefs.edit()
        .putBoolean(key, true)
        .apply()
    }
  }

  private fun tryEmitToJs(
    eventName: String,
    params: WritableNativeMap,
  ): Boolean {
    // Returns true once a current React context is found and the event is handed to its emitter,
    // and false if the application is not a ReactApplication, the host has no instance, or there
    // is no current context.
    val reactContext = context.applicationContext

    val reactInstanceManager =
      if (reactContext is ReactApplication) {
        // Checking hasInstance first means the instance manager is read only when an instance
        // already exists.
        reactContext.reactNativeHost?.takeIf { it.hasInstance() }?.reactInstanceManager
      } else {
        null
      }

    val currentContext = reactInstanceManager?.currentReactContext
    return if (currentContext != null) {
      currentContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit(eventName, params)
      true
    } else {
      false
    }
  }
}
