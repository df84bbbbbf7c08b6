package ly.img.android.pesdk.utils

import android.graphics.Bitmap

/**
 * Creates the working bitmaps of the editor.
 */
object BitmapPool {
    @JvmField
    val instance: BitmapPool = this

    fun obtainBitmap(width: Int, height: Int): Bitmap = createBitmap(width, height)

    @JvmStatic
    @JvmOverloads
    fun createBitmap(width: Int, height: Int, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap =
        Bitmap.createBitmap(width, height, config)
}
