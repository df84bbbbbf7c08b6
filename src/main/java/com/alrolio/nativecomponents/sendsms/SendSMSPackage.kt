/*
 * Builds the single SendSMSModule for the React host and remembers it. WixApplication can then
 * pass runtime permission results to that same instance through onRequestPermissionsResult.
 */
package com.alrolio.nativecomponents.sendsms

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class SendSMSPackage : ReactPackage {
    /**
     * The module built for the host, kept so permission results reach the instance JS talks to.
     */
    private var sendSMSModule: SendSMSModule? = null

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val module = SendSMSModule(reactContext)
        // Each call replaces the remembered module, so results go to the most recently built one.
        sendSMSModule = module
        return mutableListOf(module)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> = ArrayList()

    fun onRequestPermissionsResult(permissions: Array<String?>, grantResults: IntArray) {
        // Before createNativeModules has run, the result is ignored.
        sendSMSModule?.onRequestPermissionsResult(permissions, grantResults)
    }
}
