/*
 * Supplies a minimal React package for a dynamic feature. It has one native module with no
 * methods, registered under the name FeatureDemo, and no view managers, so looking up the feature
 * finds a real class to load and install.
 */
package com.alrolio.dynamicfeatures.feature_demo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.ViewManager

/** A feature module's package, named as DynamicFeatureResolver.resolve("feature_demo") expects. */
class FeatureDemoPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(object : ReactContextBaseJavaModule(reactContext) {
            // This name is the only thing the module exposes, since it declares no methods of its
            // own.
            override fun getName() = "FeatureDemo"
        })

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
