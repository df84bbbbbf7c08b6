/*
 * Offers one view manager, ScaleViewManager, and no native modules.
 */
package com.alrolio.nativecomponents.scaleview.react

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ScaleViewPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> = ArrayList()

    /**
     * Each call builds a new manager.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> = mutableListOf(
            ScaleViewManager()
    )
}
