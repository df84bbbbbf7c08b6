/*
 * Declares how a design background is drawn behind its rows.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue

/**
 * Draws the background of a text design layout of [size], within [relativeInsets] (parts of the
 * width), in [color]; [pseudoRandom] picks what the background varies.
 */
interface BackgroundRenderer {
    /**
     * TextDesignRenderer calls this before the rows, at width 1000, with a fresh SeededRandom from
     * the layer's seed, so each redraw comes out the same.
     */
    fun draw(canvas: Canvas, size: SizeValue, relativeInsets: MultiRect, @ColorInt color: Int, pseudoRandom: SeededRandom)
}
