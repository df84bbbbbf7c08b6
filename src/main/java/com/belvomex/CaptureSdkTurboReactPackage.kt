/*
 * Registers a React Native TurboModule package that builds the CaptureSdk native module on request
 * and describes it to the module registry. Both getModule and the info provider use the same
 * module name, so the name the registry lists is the only one that yields a module.
 */
package com.belvomex

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.fullstory.FS

class CaptureSdkTurboReactPackage : TurboReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    // Matching is exact and case-sensitive; any other name gets a debug log and null.
    return if (name == "CaptureSdk") {
      CaptureSdkTurboModule(reactContext)
    } else {
      FS.log_d("CaptureSdkTurboReactPackage", "\u274c Module name '$name' doesn't match 'CaptureSdk'")
      null
    }
  }

  /**
   * The map key and first argument must equal the name checked in getModule, or the registry would
   * list a module that getModule never builds.
   */
  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      "CaptureSdk" to ReactModuleInfo(
        "CaptureSdk",
        CaptureSdkTurboModule::class.java.name,
        false, // canOverrideExistingModule
        false, // needsEagerInit
        true, // hasConstants
        false, // isCxxModule
        true // isTurboModule
      )
    )
  }
}
