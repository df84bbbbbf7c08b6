/*
 * Draws a row without text as filled shapes. The constructor fixes the width, height and form, and
 * createElements yields no elements. drawBackground paints the form in attributes.textColor, which
 * TextDesignRenderer overwrites with the layer colour before each draw.
 */
package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * A row without text: a decorative form ([formType]) [width] wide and [height] high, drawn in the
 * text colour.
 */
class TextDesignRowForm(
    width: Float,
    height: Float,
    val formType: FormType
) : TextDesignRow(Words(), width, TextDesignAttributes(FontAsset.DEFAULT, 30)) {

    enum class FormType {
        /** One line over the full width. */
        longLine,
        /** A line over the full width and a short one (a third of the width, centred) under it. */
        longAndShortLine,
        /** One bar filling the row. */
        rect,
        /** Two bars over the full width, each a third of the row height, a third apart. */
        doubleRect,
        /** As [doubleRect], the upper bar dotted (squares as high as the bar, as far apart). */
        doubleRectFirstPunctuated,
        /** As [doubleRect], the lower bar dotted. */
        doubleRectSecondPunctuated
    }

    /** A form row with the row [scale] given. */
    constructor(width: Float, height: Float, scale: Float, formType: FormType) : this(width, height, formType) {
        this.scale = scale
    }

    /**
     * The row's height comes from the constructor, since there is no text to measure it from.
     */
    init {
        size.height = height
    }

    override fun createElements(): ArrayList<TextDesignElement> = ArrayList()

    override fun drawBackground(canvas: Canvas) {
        val paint = Paint().apply {
            isAntiAlias = true
            color = attributes.textColor
        }
        val width = size.width
        val height = size.height
        when (formType) {
            // longLine and rect both fill the whole row; only the row height makes one a line and
            // the other a bar.
            FormType.longLine -> canvas.drawRect(0f, 0f, width, height, paint)
            FormType.longAndShortLine -> {
                // Each line takes a third of the row height, with a third between them.
                val lineHeight = height / 3f
                canvas.drawRect(0f, 0f, width, lineHeight, paint)
                canvas.drawRect(width / 3f, 2 * lineHeight, width * 2f / 3f, height, paint)
            }
            FormType.rect -> canvas.drawRect(0f, 0f, width, height, paint)
            FormType.doubleRect, FormType.doubleRectFirstPunctuated, FormType.doubleRectSecondPunctuated -> {
                val barHeight = height / 3f
                // The bars run from 0 to a third of the height and from two thirds to the full
                // height; the punctuated flag picks which one is dotted.
                drawBar(canvas, 0f, barHeight, formType == FormType.doubleRectFirstPunctuated, paint)
                drawBar(canvas, 2 * barHeight, height, formType == FormType.doubleRectSecondPunctuated, paint)
            }
        }
    }

    private fun drawBar(canvas: Canvas, top: Float, bottom: Float, punctuated: Boolean, paint: Paint) {
        val width = size.width
        if (!punctuated) {
            canvas.drawRect(0f, top, width, bottom, paint)
            return
        }
        // Each dot is a square as high as the bar, stepping twice its size: a bar 10 high on a
        // width of 100 gives squares at 0, 20, 40, 60 and 80.
        val dot = bottom - top
        // With zero or negative height, left would never advance, so nothing is drawn.
        if (dot <= 0f) return
        var left = 0f
        while (left < width) {
            canvas.drawRect(left, top, minOf(left + dot, width), bottom, paint)
            left += 2 * dot
        }
    }
}
