/*
 * Computes the Fresco drawable matrix for a zoomable, pannable image that starts fit-centered. The
 * gesture handlers only record scale, focus and scroll state, and getTransformImpl later turns
 * that state into a scale plus a translation. Each call carries its offsets over to the next one
 * in prevDx and prevDy. The first getTransformImpl call fixes the fit scale and the zoom limits,
 * so clamping in setScale only works after it. align, alignedScaleType and setDismissing switch
 * the offset math from gesture-driven movement to fixed edge, center or off-screen placement.
 */
package com.alrolio.nativecomponents.scaleview.gestures.scale.types

import android.graphics.Matrix
import android.graphics.Rect
import com.facebook.drawee.drawable.ScalingUtils
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection

internal class FitCenterScaleType : ScaleType {

  /**
   * The nine-value buffer is shared by every instance. Each read fills it from a matrix and takes
   * one entry straight away.
   */
  companion object {
    private val values = FloatArray(9)

    private const val DOUBLE_TAP_SCALE_FACTOR = 2
    private const val MIN_SCALE_FACTOR = .75f
    private const val MAX_SCALE_FACTOR = 6
  }

  override var initialScale: Float = 0.toFloat()
  override var initialScaleType: ScaleType? = null
  override var previousScaleFactor: Float = 0.toFloat()
  override var isScaling: Boolean = false
  override var scrollX: Float = 0.toFloat()
  override var scrollY: Float = 0.toFloat()
  override var lastScrollDy: Float = 0.toFloat()
  override var lastScrollDx: Float = 0.toFloat()
  override var focusX: Float = 0.toFloat()
  override var focusY: Float = 0.toFloat()
  override var prevDx: Float = 0.toFloat()
  override var prevDy: Float = 0.toFloat()
  override var prevScale: Float = 0.toFloat()
  override var prevScaleFocusX: Float = 0.toFloat()
  override var prevScaleFocusY: Float = 0.toFloat()
  override var isTranslating: Boolean = false
  override var scaleFactor: Float = 0.toFloat()
  override var parentRect: Rect? = null
  override var childWidth: Int = 0
  override var childHeight: Int = 0
  override var prevFx: Float = 0.toFloat()
  override var prevFy: Float = 0.toFloat()
  override var isScrollingRight: Boolean = false
  override var isScrollingDown: Boolean = false

  /**
   * Fraction of the spare space placed before the image when an axis is aligned: 0 pins the left
   * or top edge, 0.5 centers, and 1 pins the right or bottom edge.
   */
  private var defaultFx = .5f
  private var defaultFy = .5f
  private var isFirstTransform = true
  /**
   * Once set, the offset for that axis comes from defaultFx or defaultFy instead of from gestures.
   * Nothing in this class sets these back to false.
   */
  private var alignX = false
  private var alignY = false
  private var isDismissing = false
  private var dismissDirection: ScrollDirection? = null

  /**
   * Limits are kept per instance. The first transform sets them to 0.75x and 6x its own fit scale.
   */
  private var MIN_SCALE = 0f
  private var MAX_SCALE = 0f

  /**
   * FitCenterScaleType C'tor. Creates default FitCenterScaleType.

   * @param orig original scale type to copy data from
   */
  internal constructor(orig: ScalingUtils.ScaleType?) {


    // Taking state from another ScaleType skips the first-transform setup, so its fit scale is
    // kept and the limits are derived from it. Alignment and dismiss state are not taken and start
    // at their defaults.
    if (orig is ScaleType) {
      this.initialScaleType = orig.initialScaleType
      this.scaleFactor = orig.scaleFactor
      this.initialScale = orig.initialScale
      MIN_SCALE = initialScale * MIN_SCALE_FACTOR
      MAX_SCALE = initialScale * MAX_SCALE_FACTOR
      this.previousScaleFactor = orig.previousScaleFactor
      this.isScaling = orig.isScaling
      this.scrollX = orig.scrollX
      this.scrollY = orig.scrollY
      this.lastScrollDy = orig.lastScrollDy
      this.lastScrollDx = orig.lastScrollDx
      this.isFirstTransform = false
      this.focusX = orig.focusX
      this.focusY = orig.focusY
      this.prevDx = orig.prevDx
      this.prevDy = orig.prevDy
      this.prevScale = orig.prevScale
      this.prevScaleFocusX = orig.prevScaleFocusX
      this.prevScaleFocusY = orig.prevScaleFocusY
      this.isTranslating = orig.isTranslating
      this.parentRect = orig.parentRect
      this.childWidth = orig.childWidth
      this.childHeight = orig.childHeight
      this.prevFx = orig.prevFx
      this.prevFy = orig.prevFy
      this.isScrollingRight = orig.isScrollingRight
      this.isScrollingDown = orig.isScrollingDown
    } else {
      // Without a source, this instance is its own zoom baseline, and its limits stay zero until
      // the first getTransformImpl call.
      initialScaleType = this
    }
  }

  override fun setScale(newScaleFactor: Float, focusX: Float, focusY: Float) {
    previousScaleFactor = newScaleFactor
    prevScale = scaleFactor
    prevScaleFocusX = this.focusX
    prevScaleFocusY = this.focusY
    this.focusX = focusX
    this.focusY = focusY
    // The new factor multiplies the current one and is clamped to the limits. For example, a fit
    // scale of 2 gives limits of 1.5 and 12, so a 1.5x pinch at 10 yields 12, not 15.
    scaleFactor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScaleFactor * scaleFactor))
  }

  /**
   * Unlike the focused overload, this multiplies without clamping and leaves the focus unchanged.
   */
  override fun setScale(scaleFactor: Float) {
    previousScaleFactor = scaleFactor
    this.scaleFactor = this.scaleFactor * scaleFactor
  }

  override val scale: Float
    get() = scaleFactor

  override val alignedScaleType: ScaleType
    get() {
      // Asks ScaleTypeFactory for a scale type built from this one and aligns it before handing it
      // out.
      val res = ScaleTypeFactory.create(this)
      res.align()
      return res
    }

  override val zoomedScaleType: ScaleType
    get() {
      // Built from the initial type rather than this one, so the state is taken from it. The scale
      // is set to twice the fit scale.
      val res = ScaleTypeFactory.create(initialScaleType)
      res.scaleFactor = res.initialScale * DOUBLE_TAP_SCALE_FACTOR
      return res
    }

  /**
   * True when the content overflows an axis yet leaves a gap at one of that axis's edges, judged
   * from the offsets of the last transform.
   */
  override fun isNotAligned(): Boolean {
    return isChildHeightBiggerThenParentHeight && (bellowTopBound() || aboveBottomBound())
        || isChildWidthBiggerThenParentWidth && (passedLeftBound(prevDx) || passedRightBound(prevDx))
  }

  /**
   * Check if the scale differs from the initial scale
   * @return true if scaled, false if not
   */
  override val isScaled: Boolean
    get() = scaleFactor != initialScale

  override val isScaledDown: Boolean
    get() = scaleFactor < initialScale

  /**
   * A null parent rect compares against 0, so any positive size counts as bigger.
   */
  private val isChildHeightBiggerThenParentHeight: Boolean
    get() = scaleFactor * childHeight.toFloat() > parentRect?.height() ?: 0

  private val isChildWidthBiggerThenParentWidth: Boolean
    get() = scaleFactor * childWidth.toFloat() > parentRect?.width() ?: 0

  private fun imageHeightFitsInParent(): Boolean {
    return scaleFactor * childHeight.toFloat() < parentRect?.height() ?: 0
  }

  /**
   * The previous values equal the current ones here, so the first frame of a pinch adds no focus
   * or size delta, and no leftover scroll is subtracted.
   */
  override fun onScaleBegin(focusX: Float, focusY: Float) {
    prevScaleFocusX = focusX
    this.focusX = prevScaleFocusX
    prevScaleFocusY = focusY
    this.focusY = prevScaleFocusY

    lastScrollDx = 0f
    lastScrollDy = 0f
    prevScale = scaleFactor
    isScaling = true
    isTranslating = false
  }

  /**
   * Syncing the previous values makes the size and focus deltas zero on later frames until scaling
   * changes them again.
   */
  override fun onScaleEnd() {
    prevScaleFocusX = focusX
    prevScaleFocusY = focusY
    prevScale = scaleFactor
  }

  /**
   * A positive dx moves the image left, because calculateDx subtracts lastScrollDx. Resetting the
   * previous scale and focus leaves the scroll as the only change in the next frame.
   */
  override fun translate(dx: Float, dy: Float) {
    isTranslating = true
    isScrollingRight = dx < 0
    isScrollingDown = dy < 0

    lastScrollDx = dx
    lastScrollDy = dy

    scrollX += dx
    scrollY += dy

    prevScale = scaleFactor
    prevScaleFocusX = focusX
    prevScaleFocusY = focusY
  }

  override fun reset() {
    isScaling = false
    isTranslating = false
  }

  override fun align() {
    lastScrollDx = 0f
    lastScrollDy = 0f

    alignX()
    alignY()
  }

  private fun alignX() {
    if (passedLeftBound(prevDx)) {
      alignX = true
      defaultFx = 0f
      lastScrollDx = 0f
    } else if (passedRightBound(prevDx)) {
      alignX = true
      defaultFx = 1f
      lastScrollDx = 0f
    }
  }

  /**
   * A positive offset means there is a gap to the left of the image.
   */
  private fun passedLeftBound(dx: Float): Boolean {
    return dx > 0
  }

  /**
   * True when the image's right edge ends short of the parent's width. For example, width 1500 at
   * offset -600 in a 1000-wide parent ends at 900.
   */
  private fun passedRightBound(dx: Float): Boolean {
    return dx + scaleFactor * childWidth.toFloat() < parentRect?.width() ?: 0
  }

  /**
   * Content taller than the parent is pinned to whichever edge shows a gap, while shorter content
   * is centered.
   */
  private fun alignY() {
    if (isChildHeightBiggerThenParentHeight) {
      if (bellowTopBound()) {
        alignY = true
        defaultFy = 0f
        lastScrollDy = 0f
      }

      if (aboveBottomBound()) {
        alignY = true
        defaultFy = 1f
        lastScrollDy = 0f
      }
    } else {
      alignY = true
      defaultFy = .5f
      lastScrollDy = 0f
    }
  }

  private fun bellowTopBound(): Boolean {
    return prevDy > 0
  }

  private fun aboveBottomBound(): Boolean {
    // True when the image's bottom edge, truncated to an Int, ends above the parent's height.
    return (parentRect?.height() ?: 0) - (prevDy + scaleFactor * childHeight.toFloat()).toInt() > 0
  }

  private fun getTranslationX(m: Matrix): Float {
    m.getValues(values)
    return values[Matrix.MTRANS_X]
  }

  private fun getTranslationY(m: Matrix): Float {
    m.getValues(values)
    return values[Matrix.MTRANS_Y]
  }

  /**
   * Transform the image by given rect and child size.
   * Recalculate the image by container size and scrolling/scaling.
   * @param outTransform output transform matrix
   * @param parentRect current container rect
   * @param childWidth current image width
   * @param childHeight current image height
   * @param _focusX ignored, the focus is derived from the current transform
   * @param _focusY ignored, the focus is derived from the current transform
   * @param scaleX parent width divided by child width
   * @param scaleY parent height divided by child height
   */
  override fun getTransformImpl(outTransform: Matrix, parentRect: Rect, childWidth: Int, childHeight: Int, _focusX: Float, _focusY: Float, scaleX: Float, scaleY: Float) {
    // Stored for the bound checks that run between transforms.
    this.parentRect = parentRect
    this.childWidth = childWidth
    this.childHeight = childHeight
    // Fit-center setup, worked through: a 1000x800 parent and a 500x200 child give scaleX 2 and
    // scaleY 4. The factor is therefore 2, the limits are 1.5 and 12, and the 1000x400 image is
    // offset by 0 horizontally and 200 vertically.
    if (isFirstTransform) {
      scaleFactor = Math.min(scaleX, scaleY)
      prevScale = scaleFactor
      initialScale = prevScale
      MIN_SCALE = initialScale * MIN_SCALE_FACTOR
      MAX_SCALE = initialScale * MAX_SCALE_FACTOR

      isFirstTransform = false
      focusX = parentRect.width() / 2f
      prevScaleFocusX = focusX
      focusY = parentRect.height() / 2f
      prevScaleFocusY = focusY

      prevDy = (parentRect.height() / 2).toFloat() - scaleFactor * childHeight / 2f
      prevDx = (parentRect.width() / 2).toFloat() - scaleFactor * childWidth / 2f
    }

    // The focus as a fraction of the scaled image, using the translation still held in
    // outTransform before it is overwritten. For example, translation 0, focus 500 and scaled
    // width 1000 give 0.5.
    val fx = (-getTranslationX(outTransform) + focusX) / (scaleFactor * childWidth.toFloat())
    val fy = (-getTranslationY(outTransform) + focusY) / (scaleFactor * childHeight.toFloat())

    val dx = calculateDx(parentRect, childWidth, fx)

    val dy = calculateDy(parentRect, childHeight.toFloat(), fy)

    // Offsets are stored without the half pixel added below, so that half pixel does not build up
    // across frames.
    prevDx = dx
    prevDy = dy
    prevFx = fx
    prevFy = fy

    outTransform.setScale(scaleFactor, scaleFactor)
    outTransform.postTranslate(prevDx + .5f, prevDy + .5f)
  }

  private fun calculateDx(parentRect: Rect, childWidth: Int, fx: Float): Float {

    val currWidth = scaleFactor * childWidth.toFloat()
    val prevWidth = prevScale * childWidth.toFloat()
    val deltaWidth = prevWidth - currWidth

    val deltaZoomFocusX = focusX - prevScaleFocusX

    // While a gesture runs on an unaligned axis, the offset shifts so the focus point stays put.
    // Zooming a 500-wide child from 2x to 3x makes deltaWidth -500, and fx 0.5 moves the image 250
    // left. Otherwise defaultFx splits the spare width: a 1000 parent, a 1200 image and defaultFx
    // 1 give left - 200.
    var newDx = if ((isScaling || isTranslating) && !alignX) parentRect.left + prevDx + fx * deltaWidth + deltaZoomFocusX else parentRect.left + (parentRect.width() - currWidth) * defaultFx
    // Scrolling has no effect while the image is smaller than its fit size.
    if (!isScaledDown) {
      newDx -= lastScrollDx
    }

    return newDx
  }

  private fun calculateDy(parentRect: Rect, childHeight: Float, fy: Float): Float {
    val currHeight = scaleFactor * childHeight
    val prevHeight = prevScale * childHeight
    val deltaHeight = prevHeight - currHeight

    val deltaZoomFocusY = focusY - prevScaleFocusY

    var newDy = if ((isScaling || isTranslating) && !alignY) parentRect.top + prevDy + fy * deltaHeight + deltaZoomFocusY else parentRect.top + (parentRect.height() - currHeight) * defaultFy
    // Vertical dragging of a zoomed image that still fits in height keeps the previous offset.
    // This return comes before the dismiss branch, so such an image stays in place.
    if (isTranslating && !alignY && isScaled && imageHeightFitsInParent()) {
      return prevDy
    }
    if (!isScaledDown) {
      // while dismissing, the image is moved out of view in the dismiss direction
      if (isDismissing && dismissDirection == ScrollDirection.Down) {
        newDy = parentRect.height().toFloat()
      } else if (isDismissing) {
        // Any other direction, including null, moves the image up by its fit-scale height.
        newDy = -childHeight * initialScale
      } else {
        newDy -= lastScrollDy
      }
    }
    return newDy
  }

  /**
   * Returns this for chaining. The dismissing flag then stays set, because reset does not clear
   * it.
   */
  override fun setDismissing(dismissDirection: ScrollDirection?): ScaleType {
    this.dismissDirection = dismissDirection
    isDismissing = true
    return this
  }

  override fun toString(): String {
    return "fit_center"
  }
}
