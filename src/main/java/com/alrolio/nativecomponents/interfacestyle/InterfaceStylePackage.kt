/*
 * Registers InterfaceStyleModule with React Native and adds no native views.
 */
package com.alrolio.nativecomponents.interfacestyle

import android.view.View
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

internal class InterfaceStylePackage : ReactPackage {
    /**
     * Calls the interface's default getModule, discards its result and returns null, so the module
     * is supplied only through createNativeModules.
     */
    override fun getModule(name: String, context: ReactApplicationContext): NativeModule? {
        super<ReactPackage>.getModule(name, context)
        return null
    }
    override fun createNativeModules(reactContext: ReactApplicationContext) = mutableListOf<NativeModule>(
            InterfaceStyleModule(reactContext)
    )

    /**
     * An empty list means this package adds no UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> = ArrayList()
}
