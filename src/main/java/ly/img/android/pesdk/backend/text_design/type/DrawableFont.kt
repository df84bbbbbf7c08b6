package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * A typeface that measures text for the text design rows.
 */
class DrawableFont(val typeface: Typeface) {

    constructor(font: FontAsset) : this(font.loadTypeface())

    /**
     * The bounds of [text] drawn at [textSize] from the origin of the baseline, as Paint measures
     * them for the given [alignment].
     */
    fun calculateTextBounds(text: String, textSize: Float, alignment: Paint.Align = Paint.Align.LEFT): MultiRect {
        val paint = Paint().also {
            it.typeface = typeface
            it.textSize = textSize
            it.textAlign = alignment
            it.isAntiAlias = true
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return MultiRect.obtainWithInts(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    /** The size of [text] at [textSize]: width and height of its bounds, placed at the origin. */
    fun measureText(text: String, textSize: Float): MultiRect {
        val bounds = calculateTextBounds(text, textSize)
        bounds.offsetTo(0f, 0f)
        return bounds
    }
}
