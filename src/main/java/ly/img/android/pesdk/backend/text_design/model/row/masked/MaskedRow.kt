/*
 * Draws a text row framed by a mask image whose insets push the text inward. While the row is
 * visible, the mask is drawn in the background with SRC_OUT, and element frames are shifted back
 * up by the top inset. While it is hidden, the mask is drawn normally over the text in the
 * foreground, and autoColor may switch the text colour to contrast with the mask colour. Both mask
 * draws can be mirrored around the frame centre.
 */
package ly.img.android.pesdk.backend.text_design.model.row.masked

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyColor
import ly.img.android.pesdk.kotlin_extension.drawImage

open class MaskedRow(
    words: Words,
    rowSize: Float,
    attributes: TextDesignAttributes,
    val maskImage: ImageSource?,
    imageInsets: MultiRect,
    val maskBounds: Rect?
) : TextRow(words, rowSize, attributes) {
    /**
     * This colour is applied to the mask paint in both the background and the foreground pass.
     */
    var maskColor = Color.WHITE
    /**
     * When this is set and the row is not visible, drawForeground overwrites attributes.textColor,
     * which changes the attributes object the row was given.
     */
    var autoColor = true
    /**
     * When this is true, visible reads true whatever was last set.
     */
    var forceVisible = false
    /** Draws the mask mirrored left to right. */
    var flipped = false

    private var _visible = true
    /**
     * The getter ORs the stored flag with forceVisible, so setting false has no effect while
     * forceVisible is true.
     */
    var visible: Boolean
        get() = _visible || forceVisible
        set(value) {
            _visible = value
        }

    init {
        // After this, TextRow's height calculation and element offset include the image insets.
        textInsets.copyFrom(imageInsets)
    }

    /**
     * The method is final, so subclasses cannot replace how the mask is drawn behind the text.
     */
    final override fun drawBackground(canvas: Canvas) {
        super.drawBackground(canvas)
        if (!visible)
            return
        val drawable = maskImage ?: return
        val drawRect = getFrame()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.applyColor(maskColor)
        // SRC_OUT keeps the source only where the destination is transparent and clears
        // destination pixels beneath it.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.save()
        // The scale mirrors horizontally around the frame centre, and the save and restore confine
        // that mirroring to this draw.
        if (flipped) canvas.scale(-1f, 1f, drawRect.centerX(), drawRect.centerY())
        canvas.drawImage(
            drawable,
            drawRect,
            paint,
            ImageDrawMode.FIT,
            maskBounds
        )
        canvas.restore()
    }

    /**
     * Shrinks the frame by the insets. For example, a frame of 0, 0, 500, 230 with insets of 20
     * left, 20 right, 10 top and 20 bottom gives left 20, right 480 and top 10, and passes 210 to
     * clampBottom. TextRow then scales the text to the 460 width.
     */
    final override fun getTextFrame(): MultiRect {
        return MultiRect.obtainCopy(getFrame()).also {
            it.top = it.top + textInsets.top
            it.left = it.left + textInsets.left
            it.right = it.right - textInsets.right
            it.clampBottom(it.bottom - textInsets.bottom)
        }
    }

    /**
     * The shift up by the top inset happens only while visible, undoing the offset TextRow applied
     * when it created the element.
     */
    override fun getElementFrame(element: TextDesignElement): MultiRect {
        val frame = super.getElementFrame(element)
        MultiRect.obtainCopy(frame).run {
            if (visible)
                offset(0.0f, -textInsets.top)
            return this
        }
    }

    final override fun drawForeground(canvas: Canvas) {
        super.drawForeground(canvas)

        if (autoColor && !visible) {
            // This is true only when all three channels are 255: 255 + 255 + 255 = 765 = 3 * 255.
            // Alpha is ignored, so any other colour gets white text and pure white gets black
            // text.
            val white = Color.red(maskColor) + Color.green(maskColor) + Color.blue(maskColor) == 3 * 255
            this.attributes.textColor = if (white) Color.BLACK else Color.WHITE
        }
        if (visible || forceVisible)
            return
        // Reaching this point means the row is not visible.
        val drawable = this.maskImage ?: return
        val drawRect = getFrame()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // No xfermode is set here, so the mask is painted normally on top of the text that was
        // already drawn.
        paint.applyColor(maskColor)
        canvas.save()
        if (flipped) canvas.scale(-1f, 1f, drawRect.centerX(), drawRect.centerY())
        canvas.drawImage(
            drawable,
            drawRect,
            paint,
            ImageDrawMode.FIT,
            maskBounds
        )
        canvas.restore()
    }
}
