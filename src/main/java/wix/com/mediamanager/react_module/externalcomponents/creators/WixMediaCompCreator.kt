/*
 * Builds the Wix media screen for the navigation library. It parses props into MediaOptions and
 * compares them with the stored options to decide whether the media manager needs updating. It
 * then stores the new options and applies the videoQuality prop to the module's video scale
 * factor. Finally it assembles WixMediaController from the instance manager's collaborators.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.commons.extensions.changeMediaOptions
import wix.com.mediamanager.commons.extensions.getBiManager
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.getMediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.getMediaManagerJsEventPublisher
import wix.com.mediamanager.commons.extensions.getMediaOptions
import wix.com.mediamanager.commons.extensions.getRNMediaManagerModule
import wix.com.mediamanager.commons.extensions.getWixMediaUploader
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.wixmedia.controllers.WixMediaController

class WixMediaCompCreator : ExternalComponentCreator {
    override fun create(activity: FragmentActivity, reactInstanceManager: ReactInstanceManager, props: JSONObject?): ExternalComponent {
        log("props $props", tag = TAG)
        val mediaManagerJsEventPublisher = reactInstanceManager.getMediaManagerJsEventPublisher()

        // Unlike the camera creator, parse errors are not caught here; a null props object yields
        // null options.
        val newProps = WixGsonParser.gson.fromJson(props?.toString(), MediaOptions::class.java)
        // Must be evaluated before changeMediaOptions overwrites the stored options, or the
        // comparison would always see the new value.
        val isNeedToUpdateMediaManager = newProps != reactInstanceManager.getMediaOptions()
        reactInstanceManager.changeMediaOptions(newProps)

        val mediaManager = reactInstanceManager.getMediaManager(false)!!
        val eventEmitter = reactInstanceManager.getMediaManagerEventEmitter()
        val wixMediaUpload = reactInstanceManager.getWixMediaUploader()
        val biManager = reactInstanceManager.getBiManager()
        val migrationStatusChecker = reactInstanceManager.getRNMediaManagerModule()!!.migrationStatusManager
        val networkStateProvider = reactInstanceManager.getRNMediaManagerModule()!!.networkStateProvider
        // Falls back to -1 both when props is null and when the key is absent, and is passed on
        // unchanged.
        val videoQuality = props?.optInt("videoQuality", -1) ?: -1
        reactInstanceManager.getRNMediaManagerModule()?.updateVideoScaleFactor(videoQuality)

        return WixMediaController(activity, newProps, mediaManager, wixMediaUpload,
                migrationStatusChecker,
                eventEmitter,
                mediaManagerJsEventPublisher,
                biManager,
                isNeedToUpdateMediaManager,
                networkStateProvider)
    }

    companion object {
        const val SCREEN_ID = "MediaManager.WixMedia"
        const val TAG = "WixMediaController"
    }
}
