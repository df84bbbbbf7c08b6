/*
 * Draws a speech-bubble tooltip with a downward arrow and places it above a point given relative
 * to a TrimSlider. hangIn attaches the tooltip to a parent group, and detach removes it.
 * updatePosition turns the point into translations and clamps the bubble to the screen width,
 * while offsetThumbX keeps the arrow on the point. Changes to that offset, and any size change,
 * rebuild the shared Path, which onDraw fills before the text is drawn over it.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.alrolio.android.R
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerAware
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.MathUtils

class ImgLyTooltip : AppCompatTextView, StateHandlerAware {
  override var stateHandler: StateHandler
  private val sliderLocation = intArrayOf(0, 0)
  private val tooltipLocation = intArrayOf(0, 0)
  private val screenSize = intArrayOf(0, 0)
  private val path = Path()
  private val paint: Paint
  private val density: Float
  var trimSlider: TrimSlider? = null
  var parentGroup: ViewGroup? = null
  private var offsetThumbX: Float=0F

  /**
   * Each read refreshes the shared screenSize array with the display's pixel size and returns that
   * same array.
   */
  private val screenMaxPos: IntArray
    get() {
      val dm = context.resources.displayMetrics
      screenSize[0] = dm.widthPixels.toInt()
      screenSize[1] = dm.heightPixels.toInt()
      return screenSize
    }

  constructor(context: Context) : super(context, null, 0) {
    density = context.resources.displayMetrics.density

    // Edit mode gets a fresh StateHandler instead of one looked up from the context.
    stateHandler = if (!isInEditMode) {
      StateHandler.findInViewContext(context)
    } else {
      StateHandler(context)
    }

    paint = Paint()
    paint.isAntiAlias = true
    paint.color = ClassArrayLoader.getColorFromAttr(R.attr.imgly_tooltip_background_color, this.context)

    setWillNotDraw(false)

    // With DEFAULT 10 this gives 10dp sides, 5dp top and 15dp bottom; the larger bottom leaves
    // room for the 10dp arrow below the text.
    setPadding(
      (DEFAULT * density).roundToInt(),
      (DEFAULT / 2 * density).roundToInt(),
      (DEFAULT * density).roundToInt(),
      (DEFAULT * 1.5f * density).roundToInt()
    )
    setTextColor(ClassArrayLoader.getColorFromAttr(R.attr.imgly_text_on_image_color, this.context))
  }

  private fun setOffsetThumbX(offsetThumbX: Float) {
    // Skipping equal values avoids rebuilding the path on every move.
    if (offsetThumbX == this.offsetThumbX) return

    this.offsetThumbX = offsetThumbX

    updatePath()
  }

  private fun setHangIn(parentGroup: ViewGroup?) {
    // Removing from the old parent first keeps the view from having two parents, which addView
    // rejects; null only detaches.
    this.parentGroup?.removeView(this)

    this.parentGroup = parentGroup

    parentGroup?.addView(
      this,
      ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    )
  }

  /**
   * Detach current ImgLyTooltip
   */
  fun detach() {
    setHangIn(null)
    trimSlider = null
  }

  // Outlines a box with an arrow at the bottom that points at the thumb.
  @Synchronized
  fun updatePath() {
    // The arrow is 10dp tall and 20dp wide at its base. For example, with density 2, width 200 and
    // offset 0, centerX is 100, the base runs from 80 to 120 at height minus 20, and the tip is at
    // (100, height).
    val conerb = 10f * density
    val centerX = width / 2f + offsetThumbX

    path.reset()

    path.moveTo(0f, 0f)
    path.lineTo(width.toFloat(), 0f)
    path.lineTo(width.toFloat(), height - conerb)
    val rc = height - conerb
    val kl = density * 20f / 2f
    val ml = centerX + kl
    // Clamping keeps the base corners inside the box when the arrow shifts toward an edge.
    path.lineTo(MathUtils.clamp(ml, 0f, width.toFloat()), rc)
    path.lineTo(centerX, height.toFloat())
    val bc = centerX - kl
    path.lineTo(MathUtils.clamp(bc, 0f, width.toFloat()), rc)
    path.lineTo(0f, height - conerb)
    path.lineTo(0f, 0f)
    path.close()
  }

  fun updatePosition(x: Float, y: Float) {
    // Without a slider, the last stored slider location is used, which starts as 0,0.
    trimSlider?.getLocationOnScreen(sliderLocation)
    getLocationOnScreen(tooltipLocation)

    val offX = 0F - sliderLocation[0]

    // keep the tooltip inside the screen, the arrow still follows x
    val ax = MathUtils.clamp(
      x,
      width / 2f + offX,
      screenMaxPos[0].toFloat() - width / 2f - sliderLocation[0]
    )

    setOffsetThumbX(x - ax)

    // this.x and the screen location both include the current translation, so it cancels and
    // leaves the slider's screen offset from the parent.
    val borderX = this.x - tooltipLocation[0] + sliderLocation[0]
    val borderY = this.y - tooltipLocation[1] + sliderLocation[1]

    setTranslationX(ax + borderX - width / 2f)
    // Centres the bubble on ax, with the arrow tip at y.
    setTranslationY(y + borderY - height)
  }

  override fun onDraw(canvas: Canvas) {
    // Filling the path before super.onDraw puts the text over the bubble.
    canvas.drawPath(path, paint)

    super.onDraw(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    // The path depends on width and height, so it must follow every size change.
    updatePath()
  }

  companion object {
    private const val DEFAULT = 10

    /**
     * Public way to attach a tooltip, since setHangIn is private.
     */
    fun hangIn(tooltip: ImgLyTooltip, parentGroup: ViewGroup) {
      tooltip.setHangIn(parentGroup)
    }
  }
}
