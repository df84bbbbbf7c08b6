package wix.com.mediamanager.react_module

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import wix.com.mediamanager.embeddedMediaPicker.MediaPickerModule
import wix.com.mediamanager.embeddedMediaPicker.MediaPickerViewManager
import wix.com.mediamanager.embeddedMediaPicker.SafMediaGridViewManager
import wix.com.mediamanager.newupload.RNMediaManagerV2Module
import wix.com.mediamanager.newupload.RNMediaPickerModule
import wix.com.mediamanager.newupload.RNPermissionCheckerModule
import wix.com.mediamanager.newupload.RNUploadItemViewManager
import wix.com.mediamanager.newupload.RNViewfinderViewManager

/**
 * The media manager's modules and view managers, as EngineRN lists them.
 */
class RNMediaManagerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        RNMediaManagerV2Module(reactContext),
        RNMediaPickerModule(reactContext),
        RNPermissionCheckerModule(reactContext),
        MediaPickerModule(reactContext),
    )

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = listOf(
        RNUploadItemViewManager(),
        RNViewfinderViewManager(),
        MediaPickerViewManager(),
        SafMediaGridViewManager(),
    )
}
