package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.util.TypedValue
import ly.img.android.SdkUtils

/**
 * Shared bitmap values and resource checks.
 */
object BitmapConstants {
    /** A 1×1 transparent bitmap for "no image". */
    @JvmField
    val EMPTY_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** True if the file of the resource has the given extension. */
    @JvmStatic
    fun hasExtension(resourceId: Int, extension: String): Boolean {
        val value = TypedValue()
        SdkUtils.getResources().getValue(resourceId, value, true)
        return value.string?.toString()?.endsWith(".$extension", ignoreCase = true) == true
    }

    /** The same empty bitmap under the name the decoders use. */
    @JvmField
    val EMPTY: Bitmap = EMPTY_BITMAP

    /** The image file at [path] decoded at about [size] pixels wide (sampled down by powers of two), or null. */
    @JvmStatic
    fun decodeThumbnail(size: Int, path: String): Bitmap? {
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (size > 0 && bounds.outWidth / (sampleSize * 2) >= size) sampleSize *= 2
        return android.graphics.BitmapFactory.decodeFile(path, android.graphics.BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }
}
