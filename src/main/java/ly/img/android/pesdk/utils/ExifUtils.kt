package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * Helpers for reading images with their EXIF data.
 */
object ExifUtils {
    /** True for a content uri of the media store, whose location data Android strips unless the original is asked for. */
    @JvmStatic
    fun isMediaStoreUri(uri: Uri): Boolean =
        uri.scheme == ContentResolver.SCHEME_CONTENT && uri.authority == MediaStore.AUTHORITY

    /** True where [MediaStore.setRequireOriginal] exists (Android 10 and later). */
    @JvmStatic
    fun canRequireOriginal(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Degrees the image file at [path] is to be turned for display, from its EXIF orientation (0 if it has none). */
    @JvmStatic
    fun getImageRotation(path: String): Int = try {
        when (android.media.ExifInterface(path).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL)) {
            android.media.ExifInterface.ORIENTATION_ROTATE_90 -> 90
            android.media.ExifInterface.ORIENTATION_ROTATE_180 -> 180
            android.media.ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: java.io.IOException) {
        0
    }
}
