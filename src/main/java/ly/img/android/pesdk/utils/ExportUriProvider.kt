package ly.img.android.pesdk.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.ui.activity.ImgLyActivity

/**
 * Makes the gallery entries exports are written to.
 */
object ExportUriProvider {

    /**
     * Creates a new gallery entry named [fileName] in the gallery folder [directory] and hands its
     * uri to [callback] (null if none could be made).
     */
    @JvmStatic
    fun createGalleryUri(
        directory: String?,
        fileName: String?,
        callback: (Uri?) -> Unit,
        format: ExportFormat,
        activity: ImgLyActivity
    ) {
        callback(getUri(activity, format, fileName, directory))
    }

    /**
     * A new media-store entry for a file of [format] named [fileName] in the gallery folder
     * [outputDir] (pictures, or movies for video), or null if the media store made none.
     */
    @JvmStatic
    fun getUri(context: Context, format: ExportFormat, fileName: String?, outputDir: String?): Uri? {
        val isVideo = format.mimeType?.startsWith("video/") == true
        val baseDirectory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        val relativeDirectory = if (outputDir.isNullOrEmpty()) baseDirectory else baseDirectory + File.separator + outputDir
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, (fileName ?: System.currentTimeMillis().toString()) + format.fileExtension)
            format.mimeType?.let { put(MediaStore.MediaColumns.MIME_TYPE, it) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDirectory)
            }
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return try {
            context.contentResolver.insert(collection, values)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
