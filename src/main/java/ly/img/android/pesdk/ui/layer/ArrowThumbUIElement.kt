/*
 * A pickable round handle. The pivot taken from its alignment sets where (x, y) lies on the thumb,
 * and hit tests measure from the thumb's centre. Drawing fills a faint circle, then an opaque
 * triangle, both with the element's one paint.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.Path
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.hypot

/**
 * A round thumb with an arrow pointing up (turn it by its rotation), placed at (x, y) with its [alignment].
 */
open class ArrowThumbUIElement(val alignment: THUMB_ALIGNMENT) : PickableUIElement() {

  @Suppress("ClassName")
  enum class THUMB_ALIGNMENT(val pivotX: Float, val pivotY: Float) {
    CENTER(0.5f, 0.5f),
    TOP(0.5f, 0f),
    BOTTOM(0.5f, 1f)
  }

  private val arrow = Path()

  init {
    baseWidth = 28f * density
    size = 28f * density
    pivot[0] = alignment.pivotX
    pivot[1] = alignment.pivotY
  }

  /** Distance from the thumb's centre to the touched position, in the parent's space. */
  override fun computeDistance(vectorPos: TransformedVector): Float {
    // The centre lies (0.5 - pivot) of the width and height away from (x, y). Worked: TOP (pivot
    // 0.5, 0) puts it half a height below y, while CENTER puts it at (x, y).
    val centerX = x + (0.5f - pivot[0]) * localWidth
    val centerY = y + (0.5f - pivot[1]) * baseSize
    return hypot(vectorPos.sourcePositionX - centerX, vectorPos.sourcePositionY - centerY)
  }

  override fun drawContent(canvas: Canvas) {
    val w = localWidth
    val h = baseSize
    val alpha = paint.alpha
    // The circle is drawn at a third of the paint's alpha. The alpha is then restored so that the
    // arrow and later draws use the full value.
    paint.alpha = alpha / 3
    canvas.drawCircle(w / 2f, h / 2f, minOf(w, h) / 2f, paint)
    paint.alpha = alpha
    arrow.rewind()
    arrow.moveTo(w / 2f, h * 0.25f)
    arrow.lineTo(w * 0.75f, h * 0.65f)
    arrow.lineTo(w * 0.25f, h * 0.65f)
    arrow.close()
    canvas.drawPath(arrow, paint)
  }
}
