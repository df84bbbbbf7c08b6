/*
 * Returns true when any of a set of Build string tests matches; it needs no context or permission.
 */
package com.alrolio.nativecomponents.rndevicedata

import android.os.Build

/**
 * Tells an emulator from a device by the build properties that emulator images set.
 */
internal object EmulatorDetector {
    fun isEmulator(): Boolean {
        // The tests are ORed, so one hit is enough; only the last test needs both brand and device
        // to start with "generic". The matches are case-sensitive, so a model containing
        // "emulator" in lower case does not satisfy the MODEL test.
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")))
    }
}
