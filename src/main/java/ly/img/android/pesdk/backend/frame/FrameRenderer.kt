/*
 * Renders a tiled frame layout around a rectangle. drawFrame sets a side cache for horizontal or
 * vertical mode, then resets the cache's bounds, frame thickness and four side tile sets. It then
 * builds each side again and passes it to drawFrameSide. drawFrameSide draws the tiled middle of
 * the side and then the two stretched end tiles. Because the sides are cleared on every call, they
 * always match the bounds of the current rectangle.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import kotlin.math.ceil
import kotlin.math.min

internal class FrameRenderer {
  lateinit var layout: FrameLayout2
  lateinit var cache: FrameCache

  fun drawFrame(
    canvas: Canvas,
    rect: Rect,
    chunkRect: MultiRect,
    frameScale: Float,
    paint: Paint
  ) {
    when (layout.mode) {
      FrameLayoutMode.HorizontalInside -> {
        cache = HorizontalFrameCache().apply { layout = this@FrameRenderer.layout }
      }
      FrameLayoutMode.VerticalInside -> {
        cache = VerticalFrameCache().apply { layout = this@FrameRenderer.layout }
      }
      else -> {
      }
    }
    canvas.save()
    canvas.translate(rect.left.toFloat(), rect.top.toFloat())

    // The chunk is shifted by the same offset as the canvas, so the tiles and the chunk share one
    // coordinate space.
    val tmpRect = RectF(chunkRect)
    tmpRect.offset(-rect.left.toFloat(), -rect.top.toFloat())

    val frameBounds = RectRecycler.obtain()
    frameBounds.set(rect)
    frameBounds.offsetTo(0, 0)
    // Writes are made while holding the cache's monitor, so they are serialised with any other
    // code that locks the same cache.
    synchronized(cache) {
      cache.bounds.set(frameBounds)
      // The frame thickness is a fraction of the shorter side, rounded up: a scale of 0.05 on a
      // 1000 x 600 rect gives ceil(30.0) = 30.
      cache.frameSize = ceil(
        frameScale * min(
          frameBounds.width(),
          frameBounds.height()
        )
      )
      // Clearing the sides makes the calls below rebuild each one from the new bounds and
      // thickness.
      cache.right = null
      cache.left = null
      cache.bottom = null
      cache.top = null
    }
    RectRecycler.recycle(frameBounds)

    // The drawing order sets which sides paint over the others. In horizontal mode the top and
    // bottom are drawn last, so they cover the left and right sides.
    when (layout.mode) {
      FrameLayoutMode.HorizontalInside -> {
        // The elvis operator keeps a side that is already set and otherwise builds one and stores
        // it back in the cache.
        cache.left = cache.left ?: cache.createLeft()
        drawFrameSide(canvas, cache.left, layout.leftEdges, tmpRect, FrameBuildMode.Vertical, paint)

        cache.right = cache.right ?: cache.createRight()
        drawFrameSide(canvas, cache.right, layout.rightEdges, tmpRect, FrameBuildMode.Vertical, paint)

        cache.top = cache.top ?: cache.createTop()

        drawFrameSide(canvas, cache.top, layout.topEdges, tmpRect, FrameBuildMode.Horizontal, paint)

        drawFrameSide(canvas, cache.bottom ?: cache.createBottom().also { cache.bottom = it }, layout.bottomEdges, tmpRect, FrameBuildMode.Horizontal, paint)
      }
      else -> {
        // The top and bottom are drawn first here, so the left and right sides painted after them
        // cover them.
        cache.top = cache.top ?: cache.createTop()
        drawFrameSide(canvas, cache.top, layout.topEdges, tmpRect, FrameBuildMode.Horizontal, paint)

        drawFrameSide(canvas, cache.bottom ?: cache.createBottom().also { cache.bottom = it }, layout.bottomEdges, tmpRect, FrameBuildMode.Horizontal, paint)

        cache.left = cache.left ?: cache.createLeft()
        drawFrameSide(canvas, cache.left, layout.leftEdges, tmpRect, FrameBuildMode.Vertical, paint)

        cache.right = cache.right ?: cache.createRight()
        drawFrameSide(canvas, cache.right, layout.rightEdges, tmpRect, FrameBuildMode.Vertical, paint)
      }
    }
    canvas.restore()
  }

  @Synchronized
  fun drawFrameSide(
    canvas: Canvas,
    tileSet: FrameTileSet?,
    edges: FrameEdges?,
    rectF: RectF,
    horizontal: FrameBuildMode,
    paint: Paint
  ) {
    // If the edge definition or the tile set is missing, that side is skipped without drawing.
    if (edges == null || tileSet == null) {
      return
    }
    // Only the middle tile uses the edge's tile mode and runs along the side's axis. The start and
    // end tiles are always stretched into their own rects.
    edges.middleTile?.drawTiled(canvas, tileSet.middleRect, edges.tileMode, horizontal == FrameBuildMode.Horizontal, rectF, paint)

    edges.startTile?.drawTiled(canvas, tileSet.startRect, FrameTileMode.Stretch, false, rectF, paint)

    edges.endTile?.drawTiled(canvas, tileSet.endRect, FrameTileMode.Stretch, false, rectF, paint)
  }
}
