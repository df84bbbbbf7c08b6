package ly.img.android.pesdk.utils

import android.graphics.Bitmap

/**
 * Creates the working bitmaps of the editor.
 */
object BitmapPool {
    @JvmStatic
    @JvmOverloads
    fun createBitmap(width: Int, height: Int, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap =
        Bitmap.createBitmap(width, height, config)
}
