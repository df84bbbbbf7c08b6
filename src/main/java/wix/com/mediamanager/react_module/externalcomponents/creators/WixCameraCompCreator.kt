/*
 * Builds the camera screen for the navigation library. The photo and video flags are derived from
 * the "cameraMode" prop. The code then tries to parse the whole props object as MediaOptions and
 * store it as the current options. Those stored options are read back and passed, with a
 * MediaFileCreator and the event emitter, to WixCameraController.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.camera.MediaFileCreator
import wix.com.mediamanager.camera.controllers.WixCameraController
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.commons.extensions.changeMediaOptions
import wix.com.mediamanager.commons.extensions.getBiManager
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.getMediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.getMediaOptions
import wix.com.mediamanager.commons.models.MediaOptions

class WixCameraCompCreator : ExternalComponentCreator {

    override fun create(activity: FragmentActivity, manager: ReactInstanceManager?, props: JSONObject?): ExternalComponent {

        // Computed from the raw props before parsing, so an options parse failure does not affect
        // the camera mode.
        val (isAllowPhoto, isAllowVideo) = getCameraModes(props)

        var newProps: MediaOptions? = null
        // Any parse exception is swallowed and newProps stays null; Gson also returns null when
        // props is null, so the stored options are then left unchanged.
        try {
            newProps = WixGsonParser.gson.fromJson(props?.toString(), MediaOptions::class.java)
        } catch (e: Exception) {
        }
        if (newProps != null && manager != null)
            manager.changeMediaOptions(newProps)

        // Requires a non-null manager even though the update above tolerated null. It reads the
        // options after the optional change, so the controller gets the newly parsed ones.
        val options = manager!!.getMediaOptions()
        val mediaManager = manager.getMediaManager()
        return WixCameraController(activity,
                isAllowPhoto,
                isAllowVideo,
                MediaFileCreator(mediaManager!!, activity.applicationContext),
                manager.getMediaManagerEventEmitter(),
                manager.currentReactContext,
                options,
                manager.getBiManager())

    }

    // Maps the "cameraMode" prop (missing means CAMERA_MODE_BOTH) to the pair of flags handed to the camera controller
    private fun getCameraModes(props: JSONObject?): Pair<Boolean, Boolean> {
        // Stays true except for CAMERA_MODE_PHOTO_ONLY and unrecognised modes, which
        // set it to false.
        var isAllowVideo = true
        val isAllowPhoto: Boolean
        if (props == null || !props.has(CAMERA_MODE)) {
            isAllowPhoto = true
            isAllowVideo = true
        } else {
            // getInt throws JSONException if cameraMode is present but not convertible to an int.
            when (props.getInt(CAMERA_MODE)) {
                CAMERA_MODE_BOTH -> {
                    isAllowPhoto = true
                    isAllowVideo = true                }
                CAMERA_MODE_PHOTO_ONLY -> {
                    isAllowPhoto = true
                    isAllowVideo = false }
                CAMERA_MODE_VIDEO_ONLY -> {
                    // isAllowVideo keeps its initial true, giving (false, true).
                    isAllowPhoto = false}
                else -> {
                    isAllowPhoto = true
                    isAllowVideo = false
                }
            }
        }
        // First is photo and second is video, matching the destructuring order in create.
        return Pair(isAllowPhoto, isAllowVideo)
    }


    companion object {
        const val SCREEN_ID = "MediaManager.WixCamera"
        private const val CAMERA_MODE = "cameraMode"
        const val CAMERA_MODE_BOTH = 0
        const val CAMERA_MODE_PHOTO_ONLY = 1
        const val CAMERA_MODE_VIDEO_ONLY = 2
    }
}
