/*
 * Tracks one export job: the output target, the saver, the saving flag and the chosen format.
 * resolveExportFormat turns AUTO into a concrete format based on the loaded source and caches it
 * in exportFormat. prepareOutputUri clears that cache and the uri, then picks a destination by
 * SaveSettings.outputType and reports through onSuccess or onError. hasEditsToBake combines the
 * change state of several settings classes and of the layer list.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.net.Uri

import java.io.File
import java.io.IOException

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.utils.ExportUriProvider

class EditorSaveState() : ImglyState() {

    var saveHandler: SaveCallback? = null
    /**
     * Volatile, so a write from one thread is visible to other threads reading the flag.
     */
    @Volatile
    var isSaving: Boolean = false
    var outputUri: Uri? = null
    var roxSaver: AbstractRoxSaver? = null
    /**
     * The resolved export format, cached by [resolveExportFormat] and cleared by [prepareOutputUri].
     */
    var exportFormat: ExportFormat? = ExportFormat.AUTO

    /**
     * Resolve the right ExportFormat to use with the current job.
     *
     * @return the final resolved ExportFormat
     */
    fun resolveExportFormat(): ExportFormat {
        var format: ExportFormat? = exportFormat
        // Only a null cache falls back to the SaveSettings format; the initial AUTO value skips
        // this and goes straight to resolution.
        if (format == null) {
            format = getStateOf(SaveSettings::class).exportFormat
        }
        // Only AUTO is resolved here; any concrete format passes through unchanged and is cached.
        if (format == ExportFormat.AUTO) {
            val sourceState: LoadState = getState(LoadState::class.java)
            // Any non-image source type resolves to MP4.
            format = if (sourceState.sourceType != LoadState.SourceType.IMAGE) {
                ExportFormat.VIDEO_MP4
            } else {
                // The image source is consulted only for PESDK; otherwise the format counts as
                // unsupported and ends up as JPEG.
                val imageSource = if (sourceState.getProduct() == IMGLYProduct.PESDK) sourceState.imageSource else null
                val imageFormat = if (imageSource == null) {
                    ImageFileFormat.UNSUPPORTED
                } else {
                    imageSource.getImageFormat()
                }
                when (imageFormat) {
                    ImageFileFormat.JPEG -> ExportFormat.IMAGE_JPEG
                    ImageFileFormat.PNG -> ExportFormat.IMAGE_PNG
                    // GIF maps to PNG, and any other or unsupported format maps to JPEG.
                    ImageFileFormat.GIF -> ExportFormat.IMAGE_PNG
                    else -> ExportFormat.IMAGE_JPEG
                }
            }
            // The PNG flag in EditorShowState overrides the mapping above, but only inside the
            // AUTO branch.
            if (getStateOf(EditorShowState::class).isPngImage) {
                format = ExportFormat.IMAGE_PNG
            }
        }
        // Cached, so later calls return the same format until prepareOutputUri resets it to null.
        exportFormat = format
        return format
    }

    fun hasEditsToBake(isTrimmed: Boolean): Boolean {
        // ORs the hasSetting result for each listed settings class by name, so a single true makes
        // the result true.
        var hasEditsToBack = false
        hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.TransformSettings")
        hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.FilterSettings")
        hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.FocusSettings")
        hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
        hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings")
        hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")
        // Video composition is checked only for VESDK.
        if (getProduct() == IMGLYProduct.VESDK) {
            hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }

        // Trim settings are checked only when isTrimmed is false.
        if (!isTrimmed) {
            hasEditsToBack = hasEditsToBack or hasSetting("ly.img.android.pesdk.backend.model.state.TrimSettings")
        }

        // Layer changes are read from the settings of the bound state handler.
        val stateHandler = parentHandler
        // With no parent handler this throws unless unbound use is allowed; with a handler that is
        // not a StateHandler, layer changes stay false.
        if (stateHandler == null && !isUnboundAllowed) {
            throw StateObservable.StateUnboundedException()
        }
        var hasLayerChanges = false
        if (stateHandler is StateHandler) {
            // An alias registered for LayerListSettings takes precedence over the class itself
            // when indexing the settings map.
            val settingsClass = StateHandler.settingsClassAliases[LayerListSettings::class.java]
                    ?: LayerListSettings::class.java
            // A missing map entry counts as no layer changes.
            val settings = stateHandler.settingsMap[settingsClass] as Settings?
            if (settings != null && settings.hasChanges) {
                hasLayerChanges = true
            }
        }

        return hasEditsToBack or hasLayerChanges
    }

    /**
     * Generate and set the outputUri after this function was called.
     * Depending on the output type of the [SaveSettings] it is a temporary file uri,
     * the uri given by the user or a gallery uri.
     *
     * @param activity the activity which builds the intent
     * @param onError the callback for error handling
     * @param onSuccess called when the operation was successful
     */
    fun prepareOutputUri(
            activity: Activity,
            onError: () -> Unit,
            onSuccess: () -> Unit
    ) {
        // Both are reset first, so outputUri stays null if no branch sets it, and
        // resolveExportFormat reads SaveSettings again instead of a stale cache.
        outputUri = null
        exportFormat = null

        val saveSettings = getStateOf(SaveSettings::class)
        when (saveSettings.outputType) {
            OutputType.TEMP -> {
                val suffix = resolveExportFormat().fileExtension
                try {
                    // With no directory given, the file goes to the default temp directory, with a
                    // generated name between the "imgly_" prefix and the format's extension.
                    val file = File.createTempFile("imgly_", suffix)

                    val tempUri = Uri.fromFile(file)

                    outputUri = tempUri
                    onSuccess()
                } catch (e: IOException) {
                    // On failure outputUri stays null and onError runs.
                    e.printStackTrace()
                    onError()
                }
            }
            OutputType.USER_URI -> {
                // This is already in the right format to use. We ignore the selected ExportFormat.
                outputUri = saveSettings.userUri
                onSuccess()
            }
            OutputType.GALLERY_URI -> {
                val format = resolveExportFormat()
                // A missing folder becomes an empty string; a missing file name falls back to the
                // current time in milliseconds before fileNameTransform is applied.
                val folderName = saveSettings.galleryFolder ?: ""
                val rawFilename = SaveSettings.fileNameTransform(saveSettings.galleryFileName
                        ?: System.currentTimeMillis().toString())

                // The uri arrives through the callback, and null signals failure. The activity
                // must be an ImgLyActivity, or the cast throws ClassCastException before any
                // callback runs.
                ExportUriProvider.createGalleryUri(folderName, rawFilename, { uri ->
                    outputUri = uri
                    if (uri == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }, format, activity as ImgLyActivity)
            }
            else -> {
            }
        }
    }

}
