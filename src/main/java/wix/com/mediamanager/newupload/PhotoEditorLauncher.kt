/*
 * Opens the photo editor on one image and reports the outcome to an EditorListener. Construction
 * initializes the SDK once per process, with a license read from assets, and registers an
 * activity-result listener on the React context. launch() then creates a cache file, builds
 * settings that export the edit to that file, and starts the editor activity for a result. The
 * result listener acts only on the first result with its request code, then unregisters itself and
 * calls either onEdited or onCancelled, so each instance serves a single edit.
 */
package wix.com.mediamanager.newupload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.alrolio.android.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import ly.img.android.IMGLYProduct
import ly.img.android.PESDK
import ly.img.android.pesdk.assets.AssetPacks
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.ActivityLauncher
import ly.img.android.pesdk.ui.panels.item.StickerUploadItem
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

import wix.com.mediamanager.newupload.edit.CustomPESDKEditorActivity

/**
 * PESDK wrapper that opens the editor for the constructor-provided Uri
 * and emits the edited Uri via callback.
 */
class PhotoEditorLauncher(
    private val reactApplicationContext: ReactApplicationContext,
    private val uri: Uri,
    private val listener: EditorListener
) {
    /**
     * Per launcher instance, at most one call reaches this listener, because the handled flag
     * stops any later result.
     */
    interface EditorListener {
        fun onEdited(uri: Uri)
        fun onCancelled()
    }

    companion object {
        /**
         * The same code is passed to launchForResult and checked in onActivityResult, so results
         * with any other request code are ignored.
         */
        private const val REQUEST_CODE = 6666
        @Volatile
        private var initialized = false

        // Hands the context and the bundled license to the SDK
        private fun init(context: Context) {
            PESDK.init(context, loadLicense(context))
        }

        /**
         * Double-checked locking. The outer check skips the lock once the SDK is set up, and the
         * inner check stops two threads that both saw false from calling init twice. The flag is
         * set only after init returns, so if init throws, the next construction tries again.
         */
        private fun initIfNeeded(context: Context) {
            if (!initialized) {
                synchronized(PhotoEditorLauncher::class.java) {
                    if (!initialized) {
                        init(context)
                        initialized = true
                    }
                }
            }
        }

        /**
         * Reads the whole LICENSE asset into a String, using ByteArrayOutputStream.toString() with
         * the platform default charset. The stream is closed by use. A missing or unreadable asset
         * is rethrown as a RuntimeException, which leaves the constructor through initIfNeeded.
         */
        private fun loadLicense(context: Context): String =
            try {
                context.assets.open("LICENSE").use { stream ->
                    ByteArrayOutputStream()
                        .also { output ->
                            val buffer = ByteArray(9_000)
                            // read returns -1 at end of stream, which ends the loop. For example,
                            // a 20,000-byte asset arrives in chunks of at most 9,000 bytes, such
                            // as 9,000, 9,000 and 2,000, and then -1.
                            var bytes = stream.read(buffer)
                            while (bytes > 0) {
                                output.write(buffer, 0, bytes)
                                bytes = stream.read(buffer)
                            }
                        }.toString()
                }
            } catch (e: IOException) {
                throw RuntimeException(e)
            }

        /**
         * The editor's settings for [uri], its result written to [outputFile]: the fonts, asset lists and export
         * (always, JPEG) the launcher hands to the editor.
         */
        @JvmStatic
        fun editorSettings(uri: Uri, outputFile: File): SettingsList {
            val stateHandler: SettingsList = PhotoEditorSettingsList()
            stateHandler.trackFiles = false

            (stateHandler.getSettingsModel(AssetConfig::class.java) as AssetConfig).apply {
                // These ids are the ones the text tool's FontItem entries below refer to, so an id
                // changed here must also change there.
                addAsset(FontAsset("helvetica_neue_roman", "Helvetica_Neue_LT_Pro_55_Roman.otf"))
                addAsset(FontAsset("helvetica_neue_medium", "Helvetica_Neue_LT_Pro_65_Medium.otf"))
                addAsset(FontAsset("helvetica_neue_bold", "Helvetica_Neue_LT_Pro_75_Bold.otf"))
            }

            (stateHandler.getSettingsModel(UiConfigFilter::class.java) as UiConfigFilter).apply {
                filterList.set(AssetPacks.filters())
            }

            (stateHandler.getSettingsModel(UiConfigText::class.java) as UiConfigText).apply {
                // "DEFAULT" comes first as the system font entry. The other three ids match the
                // FontAsset ids registered above.
                fontList.set(
                    listOf(
                        FontItem("DEFAULT", "System", null),
                        FontItem("helvetica_neue_roman", "Helvetica Neue Roman", null),
                        FontItem("helvetica_neue_medium", "Helvetica Neue Medium", null),
                        FontItem("helvetica_neue_bold", "Helvetica Neue Bold", null)
                    )
                )
            }

            (stateHandler.getSettingsModel(UiConfigFrame::class.java) as UiConfigFrame).apply {
                frameListValue.set(AssetPacks.frames())
            }

            (stateHandler.getSettingsModel(UiConfigOverlay::class.java) as UiConfigOverlay).apply {
                overlayList.set(AssetPacks.overlays())
            }

            (stateHandler.getSettingsModel(UiConfigSticker::class.java) as UiConfigSticker).apply {
                // The sticker panel shows, in order, an upload item, an emoticons category and the
                // shapes category.
                stickerListsValue.set(
                    listOf<AbstractIdItem>(
                        StickerUploadItem(
                            "imgly_add_personal_sticker",
                            R.string.pesdk_sticker_button_add,
                            ImageSource.create(R.drawable.imgly_icon_option_add)
                        ),
                        StickerCategoryItem(
                            "imgly_sticker_category_emoticons",
                            R.string.imgly_sticker_category_name_emoticons,
                            ImageSource.create(R.drawable.imgly_sticker_emoticons_grin),
                            AssetPacks.emoticonStickers()
                        ),
                        AssetPacks.shapesCategory()
                    )
                )
            }

            (stateHandler.getSettingsModel(PhotoEditorSaveSettings::class.java) as PhotoEditorSaveSettings).apply {
                // With USER_URI and EXPORT_ALWAYS, the editor's export is aimed at outputFile. The
                // result listener falls back to that file when the returned URI matches the
                // source.
                val resultUri = Uri.fromFile(outputFile)
                outputType = OutputType.USER_URI
                userUri = resultUri
                exportMode = OutputMode.EXPORT_ALWAYS

                // Export formats
                exportFormat = ImageExportFormat.JPEG.exportFormat
            }

            (stateHandler.getSettingsModel(LoadSettings::class.java) as LoadSettings).apply {
                // The editor loads the uri passed in as its source image.
                sourceSetting.setValue(this, LoadSettings::source, uri)
            }
            return stateHandler
        }
    }

    /**
     * Null until launch() runs. Each launch replaces it with a new file.
     */
    private var outputFile: File? = null
    /**
     * Set on the first matching result, so a second delivery is ignored even though the listener
     * has already been removed.
     */
    private var handled = false

    private val activityEventListener = object : ActivityEventListener {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            // Unrelated request codes pass through untouched. Only the first matching result
            // unregisters the listener, ending this instance's use.
            if (requestCode != REQUEST_CODE || handled) return
            handled = true
            reactApplicationContext.removeActivityEventListener(this)

            // A cancelled result, or OK with no intent, goes straight to onCancelled.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = EditorSDKResult(data)

                // Get the result URI
                val resultUri = result.resultUri
                if (resultUri != null) {
                    // Get the source URI to compare
                    val sourceUri = result.sourceUri

                    // If it differs from the source, return it
                    if (sourceUri?.path != resultUri.path) {
                        listener.onEdited(resultUri)
                        return
                    }
                }

                // If same as source or no resultUri, fall back to the output file
                outputFile?.takeIf { it.exists() && it.length() > 0 }?.let { file ->
                    val croppedUri = Uri.fromFile(file)
                    listener.onEdited(croppedUri)
                } ?: listener.onCancelled()
            } else {
                listener.onCancelled()
            }
        }

        override fun onNewIntent(intent: Intent?) = Unit
    }

    /**
     * The SDK is initialized before any launch. The listener stays registered from construction
     * until a matching result arrives.
     */
    init {
        initIfNeeded(reactApplicationContext)
        reactApplicationContext.addActivityEventListener(activityEventListener)
    }

    fun launch() {
        // Prepare output file for result propagation
        val outputDir = File(reactApplicationContext.cacheDir, "pesdk_edited")
        // The return value of mkdirs is ignored. A directory that already exists is fine.
        outputDir.mkdirs()
        // The name carries the current time in milliseconds, so a later launch gets a new file
        // unless it starts in the same millisecond.
        outputFile = File(outputDir, "result_" + System.currentTimeMillis() + ".jpg")

        val stateHandler = editorSettings(uri, outputFile!!)

        // A current activity is required here: with none, the !! throws.
        val activity = reactApplicationContext.currentActivity!!
        // The result reaches activityEventListener through the React context, as long as the host
        // activity forwards activity results to it.
        val launcher = ActivityLauncher(activity, CustomPESDKEditorActivity::class.java)
        launcher.putSettingsList(stateHandler)
        launcher.launchForResult(activity, REQUEST_CODE)
    }
}
