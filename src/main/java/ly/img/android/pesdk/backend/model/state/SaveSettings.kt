/*
 * Keeps the export target and format as settings properties, all built with the full
 * SettingsProperty constructor and RevertStrategy.NONE. Each setOutputTo method stores its target
 * value and switches outputType in one call, so the two do not have to be set separately. The
 * companion fills [date] and [time] in a name pattern from one clock reading. fileNameTransform
 * also replaces every backslash, slash, colon, asterisk, question mark, quote, angle bracket or
 * bar with an underscore, so a:b becomes a_b.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Where and how the editor writes its result: the output type (temporary file, the host's URI or
 * the gallery), the format and when to export at all.
 */
abstract class SaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Defaults to TEMP; the setOutputTo methods change it together with its target.
     */
    var outputType: OutputType by SettingsProperty(
        OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The URI written to for [OutputType.USER_URI]. */
    var userUri: Uri? by SettingsProperty<Uri?>(
        null, Uri::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The gallery folder for [OutputType.GALLERY_URI]. */
    var galleryFolder: String? by SettingsProperty<String?>(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The file name in the gallery; the export time when null. */
    var galleryFileName: String? by SettingsProperty<String?>(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * AUTO until setExportFormat stores the ExportFormat carried by an ImageExportFormat.
     */
    var exportFormat: ExportFormat by SettingsProperty(
        ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * EXPORT_ALWAYS by default; setOutputMode replaces it.
     */
    var exportMode: OutputMode by SettingsProperty(
        OutputMode.EXPORT_ALWAYS, OutputMode::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The name of the result file, without extension. */
    val outputName: String get() = galleryFileName ?: DEFAULT_OUTPUT_NAME

    /**
     * Writes the result as a new gallery entry in [folder].
     */
    fun setOutputToGallery(folder: String?) {
        // The folder is stored before the type switches; userUri keeps whatever value it had.
        galleryFolder = folder
        outputType = OutputType.GALLERY_URI
    }

    /**
     * Writes the result to [uri].
     */
    fun setOutputToUri(uri: Uri?) {
        userUri = uri
        outputType = OutputType.USER_URI
    }

    /**
     * Writes the result to a temporary file.
     */
    fun setOutputToTemp() {
        // Only the type changes; userUri, galleryFolder and galleryFileName keep their values.
        outputType = OutputType.TEMP
    }

    /**
     * This is also the name outputName returns; null brings back the default name.
     */
    fun setOutputName(name: String?) {
        galleryFileName = name
    }

    fun setOutputMode(mode: OutputMode) {
        exportMode = mode
    }

    fun setExportFormat(format: ImageExportFormat) {
        exportFormat = format.exportFormat
    }

    /**
     * HistoryState skips settings for which this is false, so undo never changes the export
     * target.
     */
    override fun isSaveAllowed(): Boolean = false

    companion object {
        /**
         * Used by outputName when galleryFileName is null.
         */
        const val DEFAULT_OUTPUT_NAME = "imgly_export"

        /**
         * A file name from a pattern: `[date]`/`[time]` parts are filled with the export time.
         */
        @JvmStatic
        fun fileNameBuilder(pattern: String): String {
            // A single Date serves both parts, so date and time come from the same instant.
            val now = java.util.Date()
            // Locale.US keeps the digits plain, and replace fills every occurrence: at 14:05:09, a
            // pattern of "[time]-[time]" gives "140509-140509".
            return pattern
                .replace("[date]", java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(now))
                .replace("[time]", java.text.SimpleDateFormat("HHmmss", java.util.Locale.US).format(now))
        }

        /**
         * The file name for a gallery entry: the pattern filled in, with characters no file
         * system takes replaced.
         */
        @JvmStatic
        fun fileNameTransform(name: String): String = fileNameBuilder(name).replace(Regex("[\\\\/:*?\"<>|]"), "_")
    }
}
