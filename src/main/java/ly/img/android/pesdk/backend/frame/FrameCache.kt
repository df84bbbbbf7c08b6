/*
 * Computes the rects for a tiled frame's four edge strips inside bounds. Set layout, bounds and
 * frameSize first; each create function builds a new FrameTileSet from them and does not store it
 * in top, left, right or bottom. Horizontal strips get zero-width caps, so their whole length is
 * middle. Vertical strips get square caps only where the layout's left or right edges have a start
 * or end tile.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Rect
import android.graphics.RectF

/** Where one side's start cap, middle strip and end cap are drawn. */
class FrameTileSet(val startRect: RectF, val middleRect: RectF, val endRect: RectF)

/**
 * The places of the four frame sides inside [bounds] for a frame [frameSize] thick. Which sides
 * run through the corners depends on the layout mode ([HorizontalFrameCache],
 * [VerticalFrameCache]).
 */
abstract class FrameCache {
    /**
     * Read only by createLeft and createRight; calling either before this is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var layout: FrameLayout2
    val bounds = Rect()
    var frameSize = 0f

    var top: FrameTileSet? = null
    var left: FrameTileSet? = null
    var right: FrameTileSet? = null
    var bottom: FrameTileSet? = null

    /** The horizontal strips' extent: the whole width, or only between the vertical strips. */
    protected abstract val horizontalInside: Boolean

    fun createTop(): FrameTileSet = horizontalStrip(bounds.top.toFloat())

    fun createBottom(): FrameTileSet = horizontalStrip(bounds.bottom - frameSize)

    fun createLeft(): FrameTileSet = verticalStrip(bounds.left.toFloat(), layout.leftEdges)

    fun createRight(): FrameTileSet = verticalStrip(bounds.right - frameSize, layout.rightEdges)

    private fun horizontalStrip(top: Float): FrameTileSet {
        val left = if (horizontalInside) bounds.left.toFloat() else bounds.left + frameSize
        val right = if (horizontalInside) bounds.right.toFloat() else bounds.right - frameSize
        val strip = RectF(left, top, right, top + frameSize)
        return FrameTileSet(RectF(strip.left, strip.top, strip.left, strip.bottom), strip, RectF(strip.right, strip.top, strip.right, strip.bottom))
    }

    /** A vertical strip; its caps (the corner images) are square, frameSize on each side. */
    private fun verticalStrip(left: Float, edges: FrameEdges?): FrameTileSet {
        // Example: bounds 0,0,1000,800 and frameSize 50 with horizontalInside true give a left
        // strip from y 50 to 750, which with both caps splits into 50..100, 100..700 and 700..750;
        // with horizontalInside false it spans 0..800 and its caps cover the corners.
        val top = if (horizontalInside) bounds.top + frameSize else bounds.top.toFloat()
        val bottom = if (horizontalInside) bounds.bottom - frameSize else bounds.bottom.toFloat()
        val startSize = if (edges?.startTile != null) frameSize else 0f
        val endSize = if (edges?.endTile != null) frameSize else 0f
        return FrameTileSet(
            RectF(left, top, left + frameSize, top + startSize),
            RectF(left, top + startSize, left + frameSize, bottom - endSize),
            RectF(left, bottom - endSize, left + frameSize, bottom)
        )
    }
}

class HorizontalFrameCache : FrameCache() {
    override val horizontalInside = true
}

class VerticalFrameCache : FrameCache() {
    override val horizontalInside = false
}
