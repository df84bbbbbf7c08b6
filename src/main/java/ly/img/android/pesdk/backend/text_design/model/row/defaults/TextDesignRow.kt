/*
 * Base class for one row of a text design. Subclasses build the row's positioned elements, and the
 * base caches them, reports the row frame from its size and draws each element's text into that
 * element's frame. Callers draw in three passes, drawBackground, drawText and drawForeground, and
 * only drawText does work here. Width comes from the constructor, and height starts at zero until
 * a subclass sets it.
 */
package ly.img.android.pesdk.backend.text_design.model.row.defaults

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.kotlin_extension.drawTextFitted
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.text_design.type.Words

abstract class TextDesignRow(
    val words: Words,
    maxWidth: Float,
    val attributes: TextDesignAttributes
) {
    var scale = 0.0f
    val size = SizeValue(maxWidth, 0.0f)
    /**
     * This is the cache behind getElements, and it starts empty so the first read triggers
     * createElements.
     */
    private var elements: List<TextDesignElement> = emptyList()
    abstract fun createElements() : ArrayList<TextDesignElement>

    /**
     * Only a non-empty result stays cached. A row whose createElements returns nothing runs it
     * again on every call.
     */
    fun getElements(): List<TextDesignElement> {
        if (elements.isEmpty())
            elements = createElements()
        return elements
    }

    /**
     * Rebuilds unconditionally and replaces the cache even when it is non-empty.
     */
    fun updateElements() {
        elements = createElements()
    }

    /**
     * The frame sits at the origin, so its height is zero until a subclass sets size.height.
     */
    fun getFrame(): MultiRect = MultiRect.obtainWithBounds(0f, 0f, size.width, size.height)
    open fun getTextFrame(): MultiRect = MultiRect.obtainCopy(getFrame())
    open fun drawBackground(canvas: Canvas) {
    }

    open fun drawText(canvas: Canvas) {
        for (element in getElements()) {
            // Save and restore bracket each element, so canvas state changed while drawing one
            // element does not carry over to the next.
            canvas.save()

            val text = element.text
            val font = DrawableFont(element.font)

            val paint = TextPaint()
            paint.let {
                it.typeface = font.typeface
                it.isAntiAlias = true
                it.isFilterBitmap = true
                it.textAlign = Paint.Align.LEFT
                it.textAlign = this.attributes.alignment
                // This is the same 1000 reference size that TextRow.createElements measures at,
                // which keeps this paint consistent with that measurement.
                it.textSize = 1000.0f
                it.color = this.attributes.textColor
            }
            canvas.drawTextFitted(
                text,
                paint,
                getElementFrame(element),
                element.fixOffset
            )

            canvas.restore()
        }
    }

    /**
     * Returns a fresh copy, so overrides can offset it without touching the frame stored in the
     * element.
     */
    open fun getElementFrame(element: TextDesignElement): MultiRect = MultiRect.obtainCopy(element.frame)
    open fun drawForeground(canvas: Canvas) {
    }
}
