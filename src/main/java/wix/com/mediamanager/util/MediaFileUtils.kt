@file:JvmName("MediaFileUtils")

package wix.com.mediamanager.util

import android.content.Context
import java.io.File

/**
 * A new empty file in the app's cache for a captured or generated medium: ".mp4" for a video,
 * ".jpg" for a picture. Each call gives a new name, so earlier captures are never overwritten.
 */
fun Context.createTempMediaFile(isVideo: Boolean): File {
    val dir = File(cacheDir, "media_temp")
    dir.mkdirs()
    val prefix = if (isVideo) "VID_" else "IMG_"
    val suffix = if (isVideo) ".mp4" else ".jpg"
    return File.createTempFile(prefix + System.currentTimeMillis() + "_", suffix, dir)
}
