/*
 * The PerfLogger native module. It lets JS add marks, read them all back through a promise and
 * start TTI tracking on a set of native ids. It listens to each tracker it starts and turns each
 * ttiEnded call into a PerfLogger::ttiEnded device event carrying the id and the time.
 */
package com.tellatro

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.modules.core.DeviceEventManagerModule

class PerfLoggerModule(reactContext: ReactApplicationContext, private val perfLogger: PerfLogger) :
    ReactContextBaseJavaModule(reactContext), LegacyVersion.TtiListener {

    override fun getName() = "PerfLogger"

    @ReactMethod
    fun mark(name: String) {
        perfLogger.mark(name)
    }

    /** Watches the views with these native ids; the first one drawn ends the TTI measurement. */
    @ReactMethod
    fun startTtiTracking(nativeIds: ReadableArray) {
        // Each call makes its own tracker with this module as its listener, so several calls track
        // independently.
        val tracker = LegacyVersion(perfLogger)
        tracker.addTtiListener(this)
        // mapNotNull drops any null entries in the JS array.
        tracker.watch((0 until nativeIds.size()).mapNotNull { nativeIds.getString(it) })
    }

    @ReactMethod
    fun getMarks(promise: Promise) {
        val result = Arguments.createMap()
        // Long becomes double because the map has no long type; epoch milliseconds stay below
        // 2^53, so they convert exactly.
        perfLogger.getMarks().forEach { (name, time) -> result.putDouble(name, time.toDouble()) }
        promise.resolve(result)
    }

    override fun ttiEnded(nativeId: String, time: Long) {
        val params = Arguments.createMap()
        params.putString("nativeId", nativeId)
        params.putDouble("time", time.toDouble())
        // Goes to every JS subscriber of TTI_EVENT.
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(TTI_EVENT, params)
    }

    companion object {
        const val TTI_EVENT = "PerfLogger::ttiEnded"
    }
}
