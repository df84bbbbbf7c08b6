/*
 * Draws an image-based frame. When the frame rectangle overlaps the chunk, it fetches the frame
 * bitmap at the rectangle's size and scales it into the chunk rectangle. An empty source or a
 * missing bitmap draws the shared empty bitmap instead. A mirrored config whose preview source
 * returns a bitmap does the same.
 */
package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.utils.BitmapConstants

internal class ImageFrameRenderer {

  lateinit var config: FrameAsset

  fun drawImageFrame(canvas: Canvas, rect: Rect, chunkRect: MultiRect, paint: Paint) {
    canvas.save()
    canvas.translate(
      rect.left.toFloat(),
      rect.top.toFloat()
    )

    val rectF = RectF(rect)

    if (RectF.intersects(rectF, chunkRect)) {
      canvas.save()
      // This cancels the outer translation, so chunkRect is used below in the canvas's incoming
      // coordinates.
      canvas.translate(
        -rect.left.toFloat(),
        -rect.top.toFloat()
      )
      val config = config

      var bitmap: Bitmap? = when {
        config.isEmptySource() -> {
          null
        }
        else -> {
          config.frameSource?.getBitmap(rect.width(), rect.height())
        }
      }

      if (config.mirrored && bitmap != null) {
        val maskBitmap = config.previewSource?.getBitmap(rect.width(), rect.height())
        if (maskBitmap != null) {
          // With a mask present, the empty bitmap is drawn instead of the frame
          bitmap = BitmapConstants.EMPTY_BITMAP
        }
      }

      canvas.drawBitmap(
        bitmap ?: BitmapConstants.EMPTY_BITMAP,
        null,
        chunkRect,
        paint
      )
      canvas.restore()
    }
    canvas.restore()
  }
}
