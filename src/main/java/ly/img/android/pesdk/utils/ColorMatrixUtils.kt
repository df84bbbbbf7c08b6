package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/**
 * Colour matrices of the layer and adjustment settings, on Android's 0..255 channel scale; a value
 * of 0 leaves the colours as they are.
 */
object ColorMatrixUtils {
    /** Contrast [-1..1]: the channels are scaled by (value + 1) around the middle grey. */
    @JvmStatic
    fun contrast(value: Float): ColorMatrix {
        val scale = value + 1f
        val offset = (1f - scale) * 127.5f
        return ColorMatrix(
            floatArrayOf(
                scale, 0f, 0f, 0f, offset,
                0f, scale, 0f, 0f, offset,
                0f, 0f, scale, 0f, offset,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }

    /** Brightness [-1..1]: value * 255 is added to each colour channel. */
    @JvmStatic
    fun brightness(value: Float): ColorMatrix {
        val offset = value * 255f
        return ColorMatrix(
            floatArrayOf(
                1f, 0f, 0f, 0f, offset,
                0f, 1f, 0f, 0f, offset,
                0f, 0f, 1f, 0f, offset,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }

    /** Opacity [0..1]: the alpha channel is multiplied by the value. */
    @JvmStatic
    fun opacity(value: Float): ColorMatrix = ColorMatrix().apply { setScale(1f, 1f, 1f, value) }
}
