/*
 * Manages one temporary video file and one temporary picture file for camera captures, and
 * describes a finished capture as a map of uri, name, size, dimensions, duration and MIME type.
 * saveImage first writes a bitmap as a JPEG into the picture file. saveVideo only reads whatever
 * is already in tmpVideoFile. Both then report both files to the media scanner.
 * resetAndDeleteFiles deletes existing files in the background and swaps in fresh temporary paths.
 */
package wix.com.mediamanager.newupload.camera

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.File
import wix.com.mediamanager.commons.extensions.deleteAsync
import wix.com.mediamanager.commons.extensions.getMimeType
import wix.com.mediamanager.commons.extensions.notifyMediaScannerAboutNewFile
import wix.com.mediamanager.commons.extensions.saveToFileAsJPGAndRecycle
import wix.com.mediamanager.util.createTempMediaFile

class TempMediaCapture(val context: Context) {

    companion object {
        /**
         * Duration given to still images, which have no playing time.
         */
        private const val DEFAULT_DURATION = 0L
    }

    /* -------- members -------- */

    var tmpVideoFile = generateTmpFile(true)
    private var tmpPicFile = generateTmpFile(false)

    /* -------- methods -------- */

    private fun createItem(
        mediaFile: File, isVideo: Boolean,
        suggestedWidth: Int = 0, suggestedHeight: Int = 0
    ): Map<String, Any> {
        // Falls back by media kind when getMimeType returns null.
        val mimeType = mediaFile.getMimeType() ?: if (isVideo) "video/mp4" else "image/jpeg"
        // Videos report their own dimensions and duration; images use the bitmap's size
        val (width, height, duration) =
            if (isVideo) extractVideoMetaData(mediaFile)
            else Triple(suggestedWidth, suggestedHeight, DEFAULT_DURATION)
        return mapOf(
            "uri" to "file://${mediaFile.absolutePath}",
            "name" to mediaFile.name,
            "size" to mediaFile.length(),
            "width" to width,
            "height" to height,
            "duration" to duration,
            "mimeType" to mimeType
        )
    }

    /**
     * Deletion runs in the background with an empty callback, and each existing file is replaced
     * at once by a fresh temporary path.
     */
    private fun deleteTmpFilesIfExists() {
        if (tmpVideoFile.exists()) {
            tmpVideoFile.deleteAsync { }
            tmpVideoFile = generateTmpFile(true)
        }
        if (tmpPicFile.exists()) {
            tmpPicFile.deleteAsync { }
            tmpPicFile = generateTmpFile(false)
        }
    }

    private fun extractVideoMetaData(mediaFile: File): Triple<Int, Int, Long> {
        with(MediaMetadataRetriever()) {
            this.setDataSource(mediaFile.absolutePath)
            // Missing keys become blank strings and then 0; duration arrives in milliseconds, and
            // integer division turns, say, "12345" into 12 seconds.
            val duration = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""
            val width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: ""
            val height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: ""
            val result = Triple(
                if (width.isBlank()) 0 else width.toInt(),
                if (height.isBlank()) 0 else height.toInt(),
                if (duration.isBlank()) 0L else duration.toLong() / 1000
            )
            this.release()
            return result
        }
    }

    private fun generateTmpFile(isVideo: Boolean): File {
        return context.createTempMediaFile(isVideo)
    }

    private fun notifyMediaStoreAboutFiles(context: Context?) {
        // Both files are reported on every save, not only the one just written.
        context?.notifyMediaScannerAboutNewFile(tmpVideoFile)
        context?.notifyMediaScannerAboutNewFile(tmpPicFile)
    }

    fun resetAndDeleteFiles() {
        deleteTmpFilesIfExists()
    }

    fun saveImage(context: Context?, bitmap: Bitmap): Map<String, Any> {
        // Dimensions are read before the bitmap goes to the save call and become the item's width
        // and height.
        val width = bitmap.width
        val height = bitmap.height
        if (tmpPicFile.exists()) tmpPicFile.delete()
        bitmap.saveToFileAsJPGAndRecycle(tmpPicFile)
        return createItem(tmpPicFile, false, width, height).also {
            notifyMediaStoreAboutFiles(context)
        }
    }

    fun saveVideo(context: Context?): Map<String, Any> {
        return createItem(tmpVideoFile, true).also {
            notifyMediaStoreAboutFiles(context)
        }
    }
}
