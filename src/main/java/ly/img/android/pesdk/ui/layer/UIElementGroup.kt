package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import ly.img.android.pesdk.utils.TransformedVector

abstract class UIElementGroup : PickableUIElement() {
  /**
   * Any invalidate of the group lays out its children again with the current width and height.
   */
  final override fun onUpdate() {
    layout(width, height)
  }

  final override fun drawContent(canvas: Canvas) {
    for (element in children) {
      element.draw(canvas)
    }
  }

  /**
   * Colour changes propagate to every child.
   */
  final override fun setColor(newColor: Int) {
    super.setColor(newColor)
    children.forEach {
      it.setColor(newColor)
    }
  }

  final override fun resetColor() {
    super.resetColor()
    children.forEach {
      it.resetColor()
    }
  }

  final override fun computeDistance(vectorPos: TransformedVector) = run {
    var min: Float

    children.also {
      // Smallest distance among the children; MAX_VALUE when there are no children or every child
      // is disabled.
      min = it.fold(Float.MAX_VALUE) { m, child ->
        kotlin.math.min(m, child.getDistance(vectorPos))
      }
    }

    min
  }

  final override fun isHit(vectorPos: TransformedVector): Boolean {
    // True if any enabled child is within its hit range, even when that child is not the nearest.
    return children.firstOrNull { it.hitEnabled && it.isHit(vectorPos) } != null
  }

  /**
   * build the layout, setting these items position and size
   *
   * @param width the width of the LayerGroup
   * @param height the height of the Layer Group
   */
  abstract fun layout(width: Float, height: Float)

  val children = ArrayList<PickableUIElement>()

  /** Finds the nearest child at the given screen position, if it is hit.
   * @see PickableUIElement.isHit
   */
  fun findElementAt(screenPos: FloatArray): PickableUIElement? {
    val positionX = screenPos[0]
    val positionY = screenPos[1]

    val vectorPos = TransformedVector.obtain()
    vectorPos.setTransformationScaled(getScreenMatrix(), 1, 1)
    vectorPos.setDestinationPosition(positionX, positionY)

    // Only the nearest child is tested, so a farther child that is also in range is not returned.
    val element = children.minByOrNull { it.getDistance(vectorPos) }?.let {
      if (it.isHit(vectorPos)) {
        it
      } else {
        null
      }
    }
    // The pooled vector is recycled before returning.
    vectorPos.recycle()
    return element
  }

  init {
    pivot[0] = 0.5f
    pivot[1] = 0.5f
  }

  /**
   * Each id field in the subclasses takes the next value of this counter when its class is
   * initialised.
   */
  companion object {
    /** The next free element id  */
    @JvmField var nextElementId = 0
  }
}
