/*
 * Turns a laid-out design into pixels. calculateAspect and draw both measure through layoutHeight,
 * so the aspect matches the stacking in draw. draw recolours every row and scales to the target
 * width. It may then open a cut-out layer, and then it paints the background and each row in
 * order.
 */
package ly.img.android.pesdk.backend.text_design.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.backend.text_design.model.TextDesignLayoutData

/**
 * Draws a laid out text design ([textLayout], made by TextDesign.createLayout) onto a canvas.
 *
 * The layout works in a width of 1000: its rows are (1000 - left and right inset) wide, stacked
 * from the top inset down with [TextDesignLayoutData.scale] (the design's spacing) between them;
 * the insets are fractions of the width. [calculateAspect] gives width / height of that block and
 * [draw] scales it to the width of the canvas.
 */
class TextDesignRenderer(val stateHandler: StateHandler) {

    /** The layout to draw; null until the layer has laid out its text. */
    var textLayout: TextDesignLayoutData? = null

    /** Seed of the layer; the background's random picks start from it on every draw. */
    var seed: Long = 0L

    private val layerPaint = Paint()

    /** Height of the layout in units of a width of 1000. */
    private fun layoutHeight(layout: TextDesignLayoutData): Float {
        val insets = layout.relativeInsets
        // Insets of 0.05 at top and bottom start the height at 100. Rows 200 and 300 high with a
        // spacing of 20 add 520, giving 620.
        var height = (insets.top + insets.bottom) * LAYOUT_WIDTH
        layout.rows.forEachIndexed { index, row ->
            if (index > 0) height += layout.scale
            height += row.size.height
        }
        return height
    }

    /**
     * Width / height of the laid out text, 1 while there is no layout or it has no height.
     */
    fun calculateAspect(): Float {
        val layout = textLayout ?: return 1f
        val height = layoutHeight(layout)
        // A 620-high layout gives 1000 / 620, about 1.61.
        return if (height > 0f) LAYOUT_WIDTH / height else 1f
    }

    /**
     * Draws the layout [width] pixels wide at the top left of [canvas], the text in [color].
     * [inverted] fills the block with [color] and cuts the text out of it (transparent).
     */
    fun draw(canvas: Canvas, width: Int, @ColorInt color: Int, inverted: Boolean) {
        val layout = textLayout ?: return
        val scale = width / LAYOUT_WIDTH
        val height = layoutHeight(layout)
        val insets = layout.relativeInsets

        for (row in layout.rows) {
            // The colour is written into each row's attributes and stays there after drawing.
            row.attributes.textColor = color
        }

        canvas.save()
        // A target width of 500 gives scale 0.5, so everything below is drawn in layout units.
        canvas.scale(scale, scale)

        if (inverted) {
            // drawColor fills the whole clip, not only the block.
            canvas.drawColor(color)
            // The text is drawn onto a layer that then removes the pixels it covers.
            layerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            // The layer covers the block in layout units. When it is restored, whatever was drawn
            // into it removes the fill beneath.
            canvas.saveLayer(0f, 0f, LAYOUT_WIDTH, height, layerPaint)
        }

        // A new SeededRandom from seed on every draw, so the background comes out the same each
        // time.
        layout.background?.draw(canvas, SizeValue(LAYOUT_WIDTH, height), insets, color, SeededRandom(seed))

        var top = insets.top * LAYOUT_WIDTH
        val left = insets.left * LAYOUT_WIDTH
        for (row in layout.rows) {
            canvas.save()
            canvas.translate(left, top)
            row.drawBackground(canvas)
            row.drawText(canvas)
            row.drawForeground(canvas)
            canvas.restore()
            // Advances by the same row height plus spacing that layoutHeight sums.
            top += row.size.height + layout.scale
        }

        if (inverted) {
            // Closes the layer first, which applies the cut-out, before the outer save is
            // restored.
            canvas.restore()
        }
        canvas.restore()
    }

    companion object {
        const val LAYOUT_WIDTH = 1000f
    }
}
