/*
 * Device checks for the native side: emulator detection from build properties, a Bluetooth
 * readiness flag that emulators always pass, and an empty map helper for the React Native bridge.
 */
package com.dorterel

import android.bluetooth.BluetoothAdapter
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableNativeMap

object DeviceUtils {

    val isEmulator: Boolean
        get() {
            // && binds tighter than ||, so BRAND and DEVICE must both start with "generic", while
            // any other single marker is enough to report an emulator.
            return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith(
                "generic"
            ) || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains(
                "ranchu"
            ) || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains(
                "Android SDK built for x86"
            ) || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains(
                "google_sdk"
            ) || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains(
                "emulator"
            ) || Build.PRODUCT.contains("simulator")
        }


    val isBluetoothReady: Boolean
        get() {
            // A device without a Bluetooth adapter yields null here, which counts as not enabled.
            val enabled = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
            val isEmulator = isEmulator
            return enabled || isEmulator
        }

    fun createEmptyMap(): WritableNativeMap {
        return Arguments.makeNativeMap(emptyMap<String, Any?>())
    }
}
