/*
 * A small square corner handle. The pivot of its corner type puts (x, y) on the frame's corner,
 * and hit tests measure straight to that point. Drawing paints two strokes along the sides that
 * meet there. The companion constants name the two kinds of handle, edge and line.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.hypot

/**
 * Corner handle of a [BorderFrameLayer]: an L-shaped mark that lies inside the frame's corner of its [type]; dragging
 * it resizes the frame.
 */
open class EdgeUIElement(val type: Type) : PickableUIElement() {

  enum class Type(val pivotX: Float, val pivotY: Float) {
    TOP_LEFT(0f, 0f),
    TOP_RIGHT(1f, 0f),
    BOTTOM_LEFT(0f, 1f),
    BOTTOM_RIGHT(1f, 1f)
  }

  /** Thickness of the mark's two strokes. */
  var thickness = 2f * density

  init {
    baseWidth = 14f * density
    size = 14f * density
    pivot[0] = type.pivotX
    pivot[1] = type.pivotY
    hitEnabled = true
  }

  /** Distance from the corner point (x, y) to the touched position, in the parent's space. */
  override fun computeDistance(vectorPos: TransformedVector): Float {
    // The pivot puts the corner point at (x, y) itself, so no offset to a centre is needed.
    return hypot(vectorPos.sourcePositionX - x, vectorPos.sourcePositionY - y)
  }

  override fun drawContent(canvas: Canvas) {
    val w = localWidth
    val h = baseSize
    // The two strokes run along the frame's outer edges, meeting in the corner.
    val left = if (type.pivotX == 0f) 0f else w - thickness
    val top = if (type.pivotY == 0f) 0f else h - thickness
    canvas.drawRect(left, 0f, left + thickness, h, paint)
    canvas.drawRect(0f, top, w, top + thickness, paint)
  }

  companion object {
    /** Element type of a corner handle. */
    const val EDGE_TYPE = 0

    /** Element type of a grab line. */
    const val LINE_TYPE = 1
  }
}
