/*
 * Registers one StripePosModule with React Native and keeps a reference to it. It routes the
 * result of the permissions request to that module: all granted starts the SDK, and anything else
 * reports a denial.
 */
package com.dorterel

import android.content.pm.PackageManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The Stripe implementation is exposed through a single native module.
 */
class StripePosPackage : ReactPackage {

    /**
     * This is null until createNativeModules runs, and until then permission results do nothing.
     */
    private var stripeModule: StripePosModule? = null

    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        return super.getModule(name, reactContext)
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val stripeModule = StripePosModule(reactContext)
        this.stripeModule = stripeModule
        return listOf(stripeModule)
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            // Permissions request code
            9191 -> {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only if
                // every entry is granted: [0, 0] sums to 0, while [0, -1] sums to -1. An empty
                // array is treated as denied.
                if ((grantResults.isNotEmpty() && grantResults.sum() == PackageManager.PERMISSION_GRANTED)) {
                    stripeModule?.initSdk()
                } else {
                    stripeModule?.onPermissionDenied()
                }
                return
            }

            else -> {
                // Ignore all other requestCode values.
            }
        }
    }
}
