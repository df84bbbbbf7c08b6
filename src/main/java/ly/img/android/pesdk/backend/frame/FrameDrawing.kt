/*
 * Draws one frame asset onto a canvas chunk: it shifts the canvas by the chunk's top-left, then
 * uses FrameRenderer when the asset has a frame layout and ImageFrameRenderer otherwise, restoring
 * the canvas even if drawing throws.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FrameAsset

internal fun drawFrame(
  frameConfig: FrameAsset,
  canvas: Canvas,
  drawRegion: Rect,
  chunkRect: MultiRect,
  frameScale: Float
) {
  val paint = Paint().apply {
    isAntiAlias = false
    isFilterBitmap = true
  }

  canvas.save()
  try {
    // Chunk coordinates move to the canvas origin, so a chunk starting at (100, 50) draws its own
    // top-left at (0, 0).
    canvas.translate(
      -chunkRect.left,
      -chunkRect.top
    )
    val frame = frameConfig.frame
    if (frame != null) {
      FrameRenderer().apply {
        this.layout = frame
      }.drawFrame(canvas, drawRegion, chunkRect, frameScale, paint)
    } else {
      ImageFrameRenderer().apply {
        this.config = frameConfig
      }.drawImageFrame(canvas, drawRegion, chunkRect, paint)
    }
  } finally {
    canvas.restore()
  }
}
