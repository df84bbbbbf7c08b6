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
}
