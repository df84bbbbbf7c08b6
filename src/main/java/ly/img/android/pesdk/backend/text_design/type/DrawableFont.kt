/*
 * Measures text for design rows with a fresh Paint on each call, so calls share no state.
 * calculateTextBounds shifts Paint's bounds to match the alignment, and measureText moves them to
 * the origin.
 */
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
     * The bounds of [text] drawn at [textSize] from the origin of the baseline with the given
     * [alignment] (Paint's own bounds are those of left-aligned text: centred text starts half its
     * advance, right-aligned text its whole advance, left of the origin).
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
        val shift = when (alignment) {
            // Text 300 wide moves left by 150 when centred and by 300 when right-aligned.
            Paint.Align.CENTER -> -paint.measureText(text) / 2f
            Paint.Align.RIGHT -> -paint.measureText(text)
            else -> 0f
        }
        // The top of the bounds is negative, above the baseline; the pooled rect goes to the
        // caller.
        return MultiRect.obtainWithInts(bounds.left, bounds.top, bounds.right, bounds.bottom).also { it.offset(shift, 0f) }
    }

    /** The size of [text] at [textSize]: width and height of its bounds, placed at the origin. */
    fun measureText(text: String, textSize: Float): MultiRect {
        val bounds = calculateTextBounds(text, textSize)
        // Width and height stay, but the baseline position is dropped, so left and top become 0.
        bounds.offsetTo(0f, 0f)
        return bounds
    }
}
