/*
 * Registers one native module, a PerfLoggerModule built for the given React context around the
 * host's single PerfLogger, and no view managers.
 */
package com.tellatro

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * The module logs to the PerfLogger handed in by the host, so JS and native marks land together.
 */
class PerfLoggerPackage(private val perfLogger: PerfLogger) : ReactPackage {
    /**
     * Each call builds a new module, but every module built here shares the same perfLogger passed
     * to the constructor.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext) = mutableListOf<NativeModule>(
            PerfLoggerModule(reactContext, perfLogger)
    )

    /**
     * Returns a new empty list each time, so the package adds no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> = ArrayList()
}
