/*
 * Gives the React host no modules and no view managers. Each factory returns an empty list
 * regardless of the context it receives.
 */
package com.alrolio.nativecomponents.cellulardata

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registered by EngineRN; the native modules of this package are not part of the sources, so it
 * registers none.
 */
class CellularDataPackage : ReactPackage {
    /**
     * Empty on every call.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
