/*
 * Builds the selection-preview screen for the navigation library. The album comes from one of two
 * sources. If props carry "selectedFiles", it is a fresh album with one device-sourced item per
 * entry. Otherwise it is the media manager's current selection album, which must not be empty. The
 * remaining collaborators are read from the ReactInstanceManager extension getters and handed,
 * with the album, to MediaSelectionPreviewController.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.extensions.getAppConfigProvider
import wix.com.mediamanager.commons.extensions.getBiManager
import wix.com.mediamanager.commons.extensions.getLoadUserMediaQuotaUseCase
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.getMediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.getMediaManagerJsEventPublisher
import wix.com.mediamanager.commons.extensions.getMediaOptions
import wix.com.mediamanager.commons.extensions.getRNMediaManagerModule
import wix.com.mediamanager.commons.extensions.getStringProvider
import wix.com.mediamanager.commons.extensions.getWixMediaUploader
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.selectionpreview.conrollers.MediaSelectionPreviewController

class MediaSelectionPreviewCompCreator : ExternalComponentCreator {
    override fun create(activity: FragmentActivity, manager: ReactInstanceManager?, props: JSONObject): ExternalComponent {
        // Throws if manager is null or the module is absent; after this line manager is smart-cast
        // to non-null for the following calls.
        val rnMediaManagerModule = manager?.getRNMediaManagerModule()!!
        val mediaManager = manager.getMediaManager()!!
        val wixMediaUploader = manager.getWixMediaUploader()

        // Props from JS take priority over the media manager's stored selection.
        val album = if (props.has("selectedFiles")) {
            val selectedFiles = props.getJSONArray("selectedFiles")
            // optString, so a missing folderId does not throw; every item in this album shares the
            // same folderId.
            val folderId = props.optString("folderId")
            val albumSync = Album("Selected Files", 0, 0)

            for (index in 0 until selectedFiles.length()) {
                val selectedFile = selectedFiles.getJSONObject(index)
                // Read on each pass, and the item id is timeMillis + index; since the clock never
                // goes backwards and index grows, ids strictly increase, e.g. reads of 1000 and
                // 1000 give ids 1000 and 1001.
                val timeMillis = System.currentTimeMillis()

                // getString throws JSONException if an entry lacks uri or filename, which aborts
                // the whole screen creation.
                val uri = selectedFile.getString("uri")
                val fileName = selectedFile.getString("filename")
                albumSync.addMediaThumb(
                    MediaThumbedItem(
                        timeMillis + index,
                        false,
                        timeMillis,
                        albumSync.albumName,
                        uri,
                        0,
                        0,
                        source = "device",
                        folderId = folderId,
                        isWixMedia = true,
                        fileName = fileName)
                )
            }
            // Runs only on the props path, after all items are added.
            MediaPickerComponentCreator.checkAndUpdateMediaOptions(props, rnMediaManagerModule)
            albumSync
        } else {
            mediaManager.getSelectionAlbum().apply {
                // An empty stored selection is treated as an impossible state and fails fast.
                if (mediaThumbsList.isEmpty()) throw IllegalStateException("State of empty selection album should not be reached")
            }

        }

        val biManager = manager.getBiManager()
        // Defaults to false when the prop is missing.
        val isFromAlbumScreen = props.optBoolean("fromAlbum", false)

        return MediaSelectionPreviewController(activity, album, manager,
                wixMediaUploader,
                manager.getMediaManagerJsEventPublisher(),
                rnMediaManagerModule,
                manager.getMediaManagerEventEmitter(),
                manager.getMediaOptions(),
                biManager,
                manager.getAppConfigProvider(),
                manager.getStringProvider(),
                manager.getLoadUserMediaQuotaUseCase(),
                isFromAlbumScreen,
                manager.getRNMediaManagerModule()!!.getVideoScaleFactor())
    }

    companion object {
        const val SCREEN_ID = "MediaManager.SelectionPreview"
    }
}
