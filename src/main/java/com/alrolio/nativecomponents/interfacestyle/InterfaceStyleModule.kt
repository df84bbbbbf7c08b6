/*
 * Exposes InterfaceStyleManager to React Native JavaScript as the InterfaceStyle module, running
 * each call on the UI thread.
 */
package com.alrolio.nativecomponents.interfacestyle

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

internal class InterfaceStyleModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "InterfaceStyle"

    @ReactMethod
    fun getOverrideStyle(promise: Promise) = UiThreadUtil.runOnUiThread {
        promise.resolve(InterfaceStyleManager.getOverrideStyle())
    }

    /**
     * Resolves with an empty string only after the preference is saved and the night mode is set.
     */
    @ReactMethod
    fun overrideStyle(style: String, promise: Promise) = UiThreadUtil.runOnUiThread {
        InterfaceStyleManager.overrideStyle(style)
        promise.resolve("")
    }
}
