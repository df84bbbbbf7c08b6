/*
 * Adds two hit-testable 28dp lines, turned 90 degrees, to the frame and places them at its left
 * and right edges, centred vertically. Both lines share one element id.
 */
package ly.img.android.pesdk.ui.layer

class DoubleLineLayer : BorderFrameLayer() {

  val lines: List<LineUIElement>

  init {
    lines = ArrayList<LineUIElement>(2).apply {
      repeat(2) {
        add(LineUIElement(EdgeUIElement.LINE_TYPE, 4f).also { line ->
          line.baseWidth = 28f * density
          line.hitEnabled = true
          line.visible = true
          pivot[0] = 0.5f
          pivot[1] = 0.5f
          line.rotation = 90f
        })
      }
    }

    children.addAll(lines)
    minSize += 28f * density
    // One shared id marks both lines as the same kind of element.
    val lineType = LINE_TYPE_ID

    // Set the same id to the same type of lines
    lines[0].elementId = lineType
    lines[1].elementId = lineType
  }

  override fun layout(width: Float, height: Float) {
    super.layout(width, height)

    lines.also {
      it[0].also { line ->
        line.x = 0f + 1
        // Example: height 200 at density 2 gives localWidth 56, so y = 100 - 28 = 72.
        line.y = height / 2f - line.localWidth / 2f
      }

      it[1].also { line ->
        line.x = width + 1
        line.y = height / 2f - line.localWidth / 2f
      }
    }
  }

  companion object {
    @JvmField
    val LINE_TYPE_ID = UIElementGroup.nextElementId++
  }
}
