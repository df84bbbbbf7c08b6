/*
 * A thin pickable bar stored as a start point, a length and an angle. setLine turns two end points
 * into that form. Hit tests project the touch onto the segment. Drawing fills a rect whose
 * thickness lies above the line, across it or below it.
 */
package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * A straight line of the on-canvas handles: an edge of a [BorderFrameLayer] or a grab line, [thicknessDp] thick.
 * It starts at (x, y) and runs [baseWidth] long in the direction of its rotation.
 */
open class LineUIElement @JvmOverloads constructor(val type: Int, val thicknessDp: Float = 1f) : PickableUIElement() {

  /** On which side of the line's direction its thickness lies. */
  enum class ThicknessDirection {
    TOP, CENTER, BOTTOM
  }

  var thicknessDirection = ThicknessDirection.CENTER

  init {
    size = thicknessDp * density
  }

  /** Puts the line from (startX, startY) to (endX, endY). */
  fun setLine(startX: Float, startY: Float, endX: Float, endY: Float, direction: ThicknessDirection) {
    thicknessDirection = direction
    baseWidth = hypot(endX - startX, endY - startY)
    // Worked: a line from (0, 0) to (3, 4) gets length 5 and an angle of about 53.13 degrees.
    // Equal end points give length 0 and angle 0.
    rotation = Math.toDegrees(atan2((endY - startY).toDouble(), (endX - startX).toDouble())).toFloat()
    x = startX
    y = startY
  }

  /** Distance from the touched position to the line segment, in the parent's space. */
  override fun computeDistance(vectorPos: TransformedVector): Float {
    val radians = Math.toRadians(rotation.toDouble())
    val dirX = Math.cos(radians).toFloat()
    val dirY = Math.sin(radians).toFloat()
    val px = vectorPos.sourcePositionX - x
    val py = vectorPos.sourcePositionY - y
    // The projection is clamped to 0..localWidth, so a touch past either end is measured to that
    // end point rather than to the infinite line.
    val along = (px * dirX + py * dirY).coerceIn(0f, localWidth)
    val dx = px - along * dirX
    val dy = py - along * dirY
    return sqrt(dx * dx + dy * dy)
  }

  override fun drawContent(canvas: Canvas) {
    val thickness = baseSize
    val top = when (thicknessDirection) {
      // TOP puts the whole thickness at negative local y, which is above a line running left to
      // right. BOTTOM puts it below.
      ThicknessDirection.TOP -> -thickness
      ThicknessDirection.CENTER -> -thickness / 2f
      ThicknessDirection.BOTTOM -> 0f
    }
    canvas.drawRect(0f, top, localWidth, top + thickness, paint)
  }
}
