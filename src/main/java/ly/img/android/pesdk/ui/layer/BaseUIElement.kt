package ly.img.android.pesdk.ui.layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.core.graphics.ColorUtils
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import kotlin.math.abs
import kotlin.math.max

abstract class BaseUIElement {

  /**
   * Density is read once, when the element is constructed.
   */
  protected val density: Float = SdkUtils.getResources().displayMetrics.density

  /** The width of this Element in local space, before the matrix is applied. */
  var baseWidth = 0f
  /** The height of this Element in local space, before the matrix is applied. */
  var size = 0f
  /** A minimum width that this Element can have. */
  var minWidth = 0f
  /** A minimum height that this Element can have. */
  var minHeight = 0f
  /** A minimum local height that this Element can have.
   * If size is smaller, minSize will be used.
   */
  var minSize = 0f

  protected val paint: Paint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  /**
   * Captured before any recolouring, so it serves as the default colour.
   */
  private val originalColor: Int = paint.color

  open var rotation = 0f

  private var matrix: Transformation2? = null

  private var matrixSnapshot: Transformation2? = null

  var visible = true
  var x: Float
    get() = position[0]
    set(value) {
      position[0] = value
      // Every move invalidates; for a group this reruns layout immediately.
      invalidate()
    }
  var y: Float
    get() = position[1]
    set(value) {
      position[1] = value
      invalidate()
    }

  val pivot = floatArrayOf(0f, 0f)

  /**
   * Uses baseSize (size clamped to minSize), scales it by the matrix, then clamps the result to
   * minHeight.
   */
  open val height: Float
    get() {
      var height = baseSize
      if (matrix != null) {
        height = matrix!!.mapRadius(height)
      }
      return max(height, minHeight)
    }
  open val width: Float
    get() {
      var calcWidth = localWidth
      if (matrix != null) {
        calcWidth = matrix!!.mapRadius(calcWidth)
      }
      return max(calcWidth, minWidth)
    }

  private val pivotOffset = floatArrayOf(0f, 0f)
  private val translationBuffer = floatArrayOf(0f, 0f)

  /** Get a transformation matrix to translate and rotate for this Element. */
  private val screenMatrix = Transformation2.obtainPermanent()
  private val spareMatrix = Transformation2.obtainPermanent()
  private val localMatrix = Transformation2.obtainPermanent()
  protected val invertMatrix = Transformation2.obtainPermanent()

  open val baseSize: Float
    get() = max(size, minSize)
  open val localWidth: Float
    get() = max(baseWidth, 0f)

  open val defaultColor: Int
    get() = originalColor

  private val position = floatArrayOf(0f, 0f)
  private var dirty = true
  fun invalidate() {
    dirty = true
    onUpdate()
  }

  /** Get the position of this TransformedElement in Screen Space.  */
  private val screenPosition: FloatArray
    get() {
      // The screen position is cached until the next invalidate; setMatrix also invalidates, so
      // the cache follows matrix changes.
      if (dirty) {
        dirty = false
        screenPos[0] = position[0]
        screenPos[1] = position[1]
        matrix?.mapPoints(screenPos)
      }
      return screenPos
    }
  private val screenPos = floatArrayOf(0f, 0f)
  /* DRAWING --------------------------------------------------------------------------------->> */

  /**
   * same as pivotOffset.x = localWidth * pivot.x
   * and pivotOffset.y = baseSize * pivot.y
   */
  fun computePivotOffset(): FloatArray {
    return pivotOffset.apply {
      this[0] = localWidth * pivot[0]
      this[1] = baseSize * pivot[1]
    }
  }

  public open fun onUpdate() {}

  /** Gets the bounding rectangle of this Element after its local matrix is applied.  */
  val bounds: MultiRect
    get() {
      // Returns a pooled rect; the caller must recycle it.
      return MultiRect.obtainWithBounds(0f, 0f, width, height).also {
        getLocalMatrix().mapRect(it)
      }
    }

  fun draw(canvas: Canvas) {
    if (visible) {
      canvas.save()
      canvas.concat(getScreenMatrix())
      // The invert filter applies only when the new colour is within 0.3 luminance of the default
      // colour.
      paint.colorFilter = if (colorModified && defaultColor != 0 && abs(ColorUtils.calculateLuminance(defaultColor) - ColorUtils.calculateLuminance(color)) < 0.3) INVERT_FILTER else null
      drawContent(canvas)
      canvas.restore()
    }
  }

  abstract fun drawContent(canvas: Canvas)
  private var colorModified = false
  /**
   * Recolor the ui element to the color that will be drawn in the corners.
   *
   * @param newColor The new color to be drawn.
   */

  open fun setColor(newColor: Int) {
    colorModified = true
    color = newColor
  }

  /**
   * Reset the ui element back to drawing it in the default color.
   */

  open fun resetColor() {
    colorModified = false
  }

  private var color = 0

  /**
   * The previous snapshot is recycled before it is replaced; a null matrix leaves no snapshot.
   */
  fun setMatrix(matrix: Transformation2?) {
    this.matrix = matrix
    matrixSnapshot?.recycle()
    matrixSnapshot = matrix?.copyInverted()
    invalidate()
  }

  /**
   * Get the local matrix, where the rotation and translation is applied.
   */
  fun getLocalMatrix(): Transformation2 {
    // localMatrix is reused, so the result is valid only until the next call.
    return localMatrix.apply {
      reset()
      computePivotOffset().also {
        // Translates so the pivot lands on (x, y), then rotates around that point.
        postTranslate(x - it[0], y - it[1])
      }
      postRotate(rotation, x, y)
    }
  }

  /** Get a transformation matrix to translate and rotate for this Element. */
  fun getScreenMatrix(): Transformation2 {
    return screenMatrix.apply {
      reset()
      translationBuffer[0] = pivot[0] * width
      translationBuffer[1] = pivot[1] * height
      postTranslate(screenPosition[0] - translationBuffer[0], screenPosition[1] - translationBuffer[1])
      translationBuffer[0] = pivot[0] * width
      translationBuffer[1] = pivot[1] * height

      // With a matrix set, the rotation goes through calculateRotation; without one it is used
      // unchanged.
      postRotate(run {
        if (matrix != null) {
          matrix!!.calculateRotation(rotation)
        } else rotation
      }, screenPosition[0], screenPosition[1])
    }
  }

  companion object {
    /**
     * Turns each RGB channel c into 255 - c and keeps alpha unchanged.
     */
    @JvmField val INVERT_FILTER: ColorMatrixColorFilter = ColorMatrixColorFilter(ColorMatrix(
        floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
        )
    ))
  }
}
