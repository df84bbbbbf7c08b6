/*
 * Adds two arrow thumbs to the bordered frame, centred horizontally above and below it, with the
 * lower one turned 180 degrees. Layout first runs the frame's own layout and then pushes each
 * thumb outward by an offset taken from thumbWidth, thumbHeight and sizeRatio. Both thumbs share
 * one element id.
 */
package ly.img.android.pesdk.ui.layer

import kotlin.math.max

class ArrowLayer : BorderFrameLayer() {

  val thumbs: List<ArrowThumbUIElement>
  var enabled: Boolean = false

  var sizeRatio: Float = 0.1f

  init {
    thumbs = ArrayList<ArrowThumbUIElement>(2).apply {
      repeat(2) {
        // The thumbs are created while enabled is still false, so they start hidden and not
        // hit-testable.
        add(ArrowThumbUIElement(ArrowThumbUIElement.THUMB_ALIGNMENT.CENTER).also { line ->
          line.baseWidth = 28f * density
          line.hitEnabled = enabled
          line.visible = enabled
        })
      }
    }

    children.addAll(thumbs)
    // Grows minSize by one thumb width so the arrow offset never falls below it.
    minSize += 28f * density
    val lineType = ARROW_TYPE_ID

    // Set the same id to the same type of lines
    thumbs[0].elementId = lineType
    thumbs[1].elementId = lineType
  }

  override fun layout(width: Float, height: Float) {
    super.layout(width, height)

    // Example: thumbWidth 100, thumbHeight 60 and sizeRatio 0.1 give 10; at density 2, minSize is
    // 56, so the offset is 56.
    val thumbOffset = max(max(thumbWidth, thumbHeight) * sizeRatio, minSize)

    thumbs.let {
      it[0].also { thumb ->
        thumb.x = width / 2f
        thumb.y = 0 - thumbOffset
      }
      it[1].also { thumb ->
        thumb.x = width / 2f
        thumb.y = height + thumbOffset
        thumb.rotation = 180f
      }
    }
  }

  var thumbWidth = 0.0f

  var thumbHeight = 0.0f

  companion object {
    @JvmField
    val ARROW_TYPE_ID = UIElementGroup.nextElementId++
  }
}
