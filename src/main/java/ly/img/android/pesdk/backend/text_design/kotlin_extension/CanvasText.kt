package ly.img.android.pesdk.backend.text_design.kotlin_extension

import android.graphics.Canvas
import android.text.TextPaint

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

fun Canvas.drawTextFitted(text: String, paint: TextPaint, frame: MultiRect, centered: Boolean) {
  save()

  val font = DrawableFont(paint.typeface)
  // Bounds are measured at the paint's text size, and only the ratio to the frame width matters.
  val bounds = font.calculateTextBounds(text, textSize = paint.textSize, alignment = paint.textAlign)
  // For a frame 200 wide and text bounds 800 wide, the scale is 0.25.
  val scale = frame.width() / bounds.width()

  translate(frame.left, frame.top)
  // The paint text size is not changed, so drawText draws at its own size scaled by this factor.
  scale(scale, scale)
  if (centered) {
    translate(-bounds.left, -bounds.top)
  }

  drawText(text, 0f, 0f, paint)
  // Restores the matrix saved at the start, so the translate and scale do not leak into later
  // drawing.
  restore()
}
