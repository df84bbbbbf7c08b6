/*
 * Builds a resizable frame from four corner elements and four lines that fill the gaps between
 * them. Layout moves three corners to the frame's width and height; top-left keeps its own
 * position, which starts at 0,0. It then reads each pair of corner bounds to stretch a line
 * between them, leaving a 5dp gap at each end. Each bounds rectangle comes from a pool and is
 * recycled once its line is set. The reported width and height include 8dp of padding on each
 * side, and the pivot sits at the centre.
 */
package ly.img.android.pesdk.ui.layer

open class BorderFrameLayer : UIElementGroup() {

  val topLeft: PickableUIElement
  val topRight: PickableUIElement
  val bottomLeft: PickableUIElement
  val bottomRight: PickableUIElement

  val edgeLines: List<LineUIElement>

  init {
    // Each corner gets its own id from the companion, so a picked element's elementId tells the
    // corners apart.
    topLeft = EdgeUIElement(EdgeUIElement.Type.TOP_LEFT).also { edge ->
      edge.elementId = TOP_LEFT_ID
      children.add(edge)
    }

    topRight = EdgeUIElement(EdgeUIElement.Type.TOP_RIGHT).also { edge ->
      edge.elementId = TOP_RIGHT_ID
      children.add(edge)
    }

    bottomLeft = EdgeUIElement(EdgeUIElement.Type.BOTTOM_LEFT).also { edge ->
      edge.elementId = BOTTOM_LEFT_ID
      children.add(edge)
    }

    bottomRight = EdgeUIElement(EdgeUIElement.Type.BOTTOM_RIGHT).also { edge ->
      edge.elementId = BOTTOM_RIGHT_ID
      children.add(edge)
    }

    // Line order is top, bottom, left, right, matching the indexes used in layout.
    edgeLines = ArrayList<LineUIElement>(4).apply {
      repeat(4) {
        add(LineUIElement(1))
      }
    }

    children.addAll(edgeLines)
    // Minimum size of the frame in pixels
    minWidth = (5f * 2 + 14f * 2) * density
    minHeight = minWidth

    pivot[0] = 0.5f
    pivot[1] = 0.5f
  }

  override fun layout(width: Float, height: Float) {
    topRight.also {
      it.x = width
      it.y = 0f
    }

    bottomRight.also {
      it.x = width
      it.y = height
    }

    bottomLeft.also {
      it.x = 0f
      it.y = height
    }

    // Top and bottom lines run from the right edge of the left corner to the left edge of the
    // right corner. Side lines run from the bottom of the upper corner to the top of the lower
    // one.
    edgeLines.also {
      (topLeft.bounds).also { topLeft ->
        (topRight.bounds).also { topRight ->
          it[0].also { lines ->
            lines.setLine(
              topLeft.right + 5 * density,
              topLeft.top,
              topRight.left - 5 * density,
              topRight.top,
              LineUIElement.ThicknessDirection.TOP
            )
          }
        }.recycle()
      }.recycle()

      (bottomLeft.bounds).also { bottomLeft ->
        (bottomRight.bounds).also { bottomRight ->
          it[1].also { lines ->
            lines.setLine(
              bottomLeft.right + 5 * density,
              bottomLeft.bottom,
              bottomRight.left - 5 * density,
              bottomRight.bottom,
              LineUIElement.ThicknessDirection.TOP
            )
          }
        }.recycle()
      }.recycle()

      (topLeft.bounds).also { topLeft ->
        (bottomLeft.bounds).also { bottomLeft ->
          it[2].also { lines ->
            lines.setLine(
              topLeft.left,
              topLeft.bottom + 5 * density,
              bottomLeft.left,
              bottomLeft.top - 5 * density,
              LineUIElement.ThicknessDirection.TOP
            )
          }
        }.recycle()
      }.recycle()

      (bottomRight.bounds).also { bottomRight ->
        (topRight.bounds).also { topRight ->
          it[3].also { lines ->
            lines.setLine(
              bottomRight.right,
              bottomRight.top - 5 * density,
              topRight.right,
              topRight.bottom + 5 * density,
              LineUIElement.ThicknessDirection.TOP
            )
          }
        }.recycle()
      }.recycle()
    }
  }

  // Padding of 8dp on both sides
  final override val height: Float
    get() = super.height + 8f * density * 2f

  // Padding of 8dp on both sides
  final override val width: Float
    get() = super.width + 8f * density * 2f

  /**
   * The four ids are taken in a row from the shared counter when the companion is initialised, so
   * they are distinct from every other id drawn from it.
   */
  companion object {
    @JvmField
    val TOP_LEFT_ID = UIElementGroup.nextElementId++
    @JvmField
    val TOP_RIGHT_ID = UIElementGroup.nextElementId++
    @JvmField
    val BOTTOM_LEFT_ID = UIElementGroup.nextElementId++
    @JvmField
    val BOTTOM_RIGHT_ID = UIElementGroup.nextElementId++
  }
}
