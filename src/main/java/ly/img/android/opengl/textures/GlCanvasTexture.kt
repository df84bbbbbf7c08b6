/*
 * Keeps one ARGB bitmap, which lockCanvas wraps in a new Canvas and unlockCanvas hands to
 * postBitmap for upload at the next bind.
 */
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

/**
 * An image texture drawn with an Android [Canvas]: [lockCanvas] hands out a canvas over a bitmap of
 * the asked size, [unlockCanvas] uploads what was drawn.
 */
open class GlCanvasTexture : GlImageTexture() {

    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null

    /** A cleared canvas of [width] x [height] pixels to draw the texture content on. */
    fun lockCanvas(width: Int, height: Int): Canvas {
        val w = Math.max(width, 1)
        val h = Math.max(height, 1)
        var current = bitmap
        // A call with the same size reuses and erases the bitmap; any other size allocates a new
        // one, e.g. 0 x 0 clamped to 1 x 1.
        if (current == null || current.width != w || current.height != h) {
            current = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap = current
        } else {
            current.eraseColor(Color.TRANSPARENT)
        }
        return Canvas(current).also {
            it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas = it
        }
    }

    /** Uploads the drawn content (on the next bind when called off the GL thread). */
    fun unlockCanvas() {
        // Without a prior lockCanvas there is no bitmap and nothing is posted. The posted bitmap
        // is not copied, so the next same-size lockCanvas clears the very bitmap that is still
        // waiting for upload.
        val current = bitmap ?: return
        canvas = null
        postBitmap(current)
    }
}
