/*
 * Renders a CanvasDecoderDrawable subclass, built reflectively through its (Context) constructor
 * and kept until invalidate. It draws either into a bitmap of the requested size or through a
 * wrapper Drawable that scales it to its bounds; both read the drawable's size through decodeSize.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import ly.img.android.pesdk.backend.decoder.VectorDecoder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Decodes a [CanvasDecoderDrawable] by letting it draw itself, scaled, onto a bitmap.
 * The drawable class is built with its (Context) constructor; its variant and metadata are kept here for it.
 */
class CanvasDecoder<T : CanvasDecoderDrawable>(
    private val context: Context,
    private val canvasClass: Class<T>,
    @JvmField val variant: Int?,
    @JvmField val metadata: Map<String, String>?
) : VectorDecoder(context.resources, 0) {

    private var canvasDrawable: T? = null

    /** The drawable, created on first use and again after [invalidate]. */
    val canvasDecoderDrawable: T
        get() = canvasDrawable ?: canvasClass.getConstructor(Context::class.java).newInstance(context).also { canvasDrawable = it }

    /** Drops the drawable and its size, so both are built again on the next use. */
    fun invalidate() {
        canvasDrawable = null
        // Also drops the cached size, so the next size read calls decodeSize on the new drawable.
        invalidateSize()
    }

    override fun decodeSize(): ImageSize = canvasDecoderDrawable.size

    override fun decodeAsBitmap(bitmapMaxWidth: Int, bitmapMaxHeight: Int, section: RectF?, imageState: DrawableState?): Bitmap? {
        val size = size
        // An empty drawable size would give an infinite scale, so no bitmap is made.
        if (size.width <= 0 || size.height <= 0) return null
        val bitmap = Bitmap.createBitmap(bitmapMaxWidth.coerceAtLeast(1), bitmapMaxHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (section != null) {
            canvas.translate(-section.left, -section.top)
        }
        // Scales each axis on its own, so the aspect ratio is not kept: a 100 × 50 drawable in a
        // 200 × 200 bitmap scales by 2 and 4. The section translation is set first, so its offsets
        // are in bitmap pixels.
        canvas.scale(bitmapMaxWidth / size.width.toFloat(), bitmapMaxHeight / size.height.toFloat())
        canvasDecoderDrawable.draw(canvas)
        return bitmap
    }

    override fun getDrawable(): Drawable = object : Drawable() {
        override fun draw(canvas: Canvas) {
            val size = size
            canvas.save()
            // Maps the drawable size onto the bounds; the minimum of 1 keeps a zero size from
            // giving an infinite scale, and save and restore leave the caller's canvas matrix
            // unchanged.
            canvas.scale(bounds.width() / size.width.coerceAtLeast(1).toFloat(), bounds.height() / size.height.coerceAtLeast(1).toFloat())
            canvasDecoderDrawable.draw(canvas)
            canvas.restore()
        }

        override fun getIntrinsicWidth() = size.width
        override fun getIntrinsicHeight() = size.height
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
