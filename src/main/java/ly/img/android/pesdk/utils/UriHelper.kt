/*
 * Deletes files named by a path or a file URI, records URIs into an optional shared set while
 * tracking is on, maps asset file URIs to asset paths, and copies content into a file. copyToFile
 * uses getAssetPath to choose between the assets and the content resolver.
 */
package ly.img.android.pesdk.utils

import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import ly.img.android.SdkUtils

/**
 * Helpers for the URIs the editor reads and the temporary files it writes.
 */
object UriHelper {
    private const val ASSET_PREFIX = "/android_asset/"

    /**
     * While set, the URIs written into a parcel are added here, so their files can be deleted
     * with the settings list.
     */
    @JvmStatic
    @Volatile
    var trackedUris: MutableSet<String>? = null

    /**
     * Deletes the files at the given paths or file URIs; files already gone are skipped.
     */
    @JvmStatic
    fun deleteFiles(files: Collection<String>) {
        for (path in files) {
            // A file: string is parsed as a URI and its path used; any other string is taken as a
            // path. A file URI without a path gives null and is skipped.
            val file = if (path.startsWith("file:")) Uri.parse(path).path?.let { File(it) } else File(path)
            try {
                // The result of delete() is ignored, so missing files pass without notice.
                file?.delete()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Records [uri] while URIs are tracked.
     */
    @JvmStatic
    fun checkUri(uri: Uri) {
        // A null set means no tracking, and the call does nothing.
        trackedUris?.add(uri.toString())
    }

    /**
     * The path inside the app's assets for a `file:///android_asset/...` URI, or null.
     */
    @JvmStatic
    fun getAssetPath(uri: Uri): String? {
        val path = uri.path ?: return null
        return if (uri.scheme == "file" && path.startsWith(ASSET_PREFIX)) path.substring(ASSET_PREFIX.length) else null
    }

    /**
     * Copies the content at [uri] into [file].
     */
    @JvmStatic
    fun copyToFile(uri: Uri, file: File) {
        // Assets are opened first, then the content resolver; a null stream from the resolver
        // becomes a FileNotFoundException.
        val input = getAssetPath(uri)?.let { SdkUtils.getContext().assets.open(it) }
            ?: SdkUtils.getContext().contentResolver.openInputStream(uri)
            ?: throw java.io.FileNotFoundException(uri.toString())
        // use() closes both streams even if copying fails. FileOutputStream overwrites any
        // existing content of the target file.
        input.use { stream -> FileOutputStream(file).use { stream.copyTo(it) } }
    }
}
