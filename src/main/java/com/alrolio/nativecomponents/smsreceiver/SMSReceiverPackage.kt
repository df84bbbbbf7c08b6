/*
 * Registers SMSReceiverModule, built with the React application context, as this package's only
 * native module. The package adds no view managers, so createViewManagers returns an empty list.
 */
package com.alrolio.nativecomponents.smsreceiver

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class SMSReceiverPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) = mutableListOf<NativeModule>(
            SMSReceiverModule(reactContext)
    )

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> = ArrayList()
}
