/*
 * Hit-testing base: the distance from computeDistance is mapped through the inverted local matrix.
 * Elements with hits disabled report Float.MAX_VALUE, and isHit accepts any distance within 20dp.
 */
package ly.img.android.pesdk.ui.layer

import ly.img.android.pesdk.utils.TransformedVector

abstract class PickableUIElement : BaseUIElement() {
  abstract fun computeDistance(vectorPos: TransformedVector): Float
  var hitEnabled = false
  var elementId = -1

  /** Distance to the given position, or [Float.MAX_VALUE] when hits are disabled. */
  fun getDistance(vectorPos: TransformedVector): Float {
    return if (hitEnabled) {
      // The inverse is written into the reused invertMatrix buffer, which is overwritten on every
      // call.
      getLocalMatrix().invert(invertMatrix)
      invertMatrix.mapRadius(computeDistance(vectorPos))
    } else {
      Float.MAX_VALUE
    }
  }

  open fun isHit(vectorPos: TransformedVector): Boolean {
    // At density 2 the threshold is 40px, and Float.MAX_VALUE never passes it.
    return 20 * density >= getDistance(vectorPos)
  }
}
