/*
 * Copies media from content URIs into the app's private files directory and deletes those copies
 * later. copyUriToPrivateStorage opens the source, picks an extension from its MIME type, writes
 * to media/<random UUID>.<ext> and returns a file URI. The list version runs the single copy for
 * each URI. Failures are logged and returned as null or false, not thrown.
 */
package wix.com.mediamanager.embeddedMediaPicker

import android.content.Context
import android.net.Uri
import com.fullstory.FS
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.util.UUID

object UriCopyHelper {

    private const val TAG = "UriCopyHelper"

    /**
     * Only the MIME type is used, so "video/quicktime" yields "mp4" and a null or unknown type
     * yields "jpg".
     */
    private fun getFileExtension(context: Context, uri: Uri): String {
        val mimeType = context.contentResolver.getType(uri)
        return when {
            mimeType?.startsWith("image/jpeg") == true -> "jpg"
            mimeType?.startsWith("image/png") == true -> "png"
            mimeType?.startsWith("image/gif") == true -> "gif"
            mimeType?.startsWith("image/webp") == true -> "webp"
            mimeType?.startsWith("video/mp4") == true -> "mp4"
            mimeType?.startsWith("video/") == true -> "mp4"
            else -> "jpg"
        }
    }

    /**
     * Copies a content URI to the app's private storage and returns a file:// URI.
     */
    fun copyUriToPrivateStorage(context: Context, sourceUri: Uri): Uri? {
        return try {
            // If the resolver gives a null stream, the copy returns null before any file is
            // created.
            val inputStream = context.contentResolver.openInputStream(sourceUri)
                ?: return null

            val extension = getFileExtension(context, sourceUri)
            // A random name means copying the same source twice never overwrites an earlier copy.
            val fileName = "${UUID.randomUUID()}.$extension"
            val destFile = File(context.filesDir, "media/$fileName")

            // Creates the media directory on first use, before the output stream opens a file in
            // it.
            destFile.parentFile?.mkdirs()

            inputStream.use { input ->
                destFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            FS.log_d(TAG, "Copied $sourceUri to ${destFile.absolutePath}")

            Uri.fromFile(destFile)

        } catch (e: Exception) {
            SentryLogcatAdapter.e("UriCopyHelper", "Failed to copy URI: $sourceUri", e)
            null
        }
    }

    /**
     * Copies multiple URIs to private storage
     */
    fun copyUrisToPrivateStorage(context: Context, sourceUris: List<Uri>): List<Uri> {
        // Failed copies are dropped, so the result can be shorter than sourceUris and positions
        // may not line up.
        return sourceUris.mapNotNull { copyUriToPrivateStorage(context, it) }
    }

    /**
     * Deletes a file from storage given its file:// URI
     */
    fun deleteFile(context: Context, fileUri: Uri): Boolean {
        return try {
            // Non-file schemes and missing files return false without touching storage.
            if (fileUri.scheme == "file") {
                val file = File(fileUri.path ?: return false)
                if (file.exists()) {
                    file.delete()
                } else false
            } else false
        } catch (e: Exception) {
            SentryLogcatAdapter.e("UriCopyHelper", "Failed to delete file: $fileUri", e)
            false
        }
    }
}
