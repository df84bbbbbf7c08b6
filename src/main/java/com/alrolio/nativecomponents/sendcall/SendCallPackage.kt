/*
 * Exposes one native module, SendCallModule, to JS and no view managers.
 */
package com.alrolio.nativecomponents.sendcall

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class SendCallPackage : ReactPackage {
    /**
     * A new module bound to the given context is built on every call.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext) = mutableListOf<NativeModule>(
            SendCallModule(reactContext)
    )

    /**
     * A fresh empty mutable list.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> = ArrayList()
}
