/*
 * Draws a centred circle, filled with fillColor and then outlined with strokeColor. The colors are
 * resolved from theme state lists on every drawable state change. The lazily built paint is
 * reconfigured before each pass.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import ly.img.android.pesdk.ui.transform.TransformAttrs

class CropMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
  val density = resources.displayMetrics.density

  @ColorInt
  var strokeColor = 0
  internal var strokeColorStateList: ColorStateList? = null

  @ColorInt
  var fillColor = 0
  internal var fillColorStateList: ColorStateList? = null

  val paint by lazy {
    Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
    }
  }

  init {
    setWillNotDraw(false)
    // Index 1 of TransformAttrs.ATTRS feeds the stroke list and index 0 the fill list.
    val a = context.theme.obtainStyledAttributes(attrs, TransformAttrs.ATTRS, 0, 0)
    val rv = TypedValue()
    if (a.getValue(1, rv)) {
      run { strokeColorStateList = ResourcesCompat.getColorStateList(resources, rv.resourceId, context.theme) }
    }

    if (a.getValue(0, rv)) {
      run { fillColorStateList = ResourcesCompat.getColorStateList(resources, rv.resourceId, context.theme) }
    }
    a.recycle()
    // Resolves the initial colors before the first draw.
    drawableStateChanged()
  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()
    val viewState = drawableState
    // Falls back to the current color when the list has no entry for the state.
    strokeColorStateList?.let { strokeColor = it.getColorForState(viewState, strokeColor) }
    fillColorStateList?.let { fillColor = it.getColorForState(viewState, fillColor) }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // draw filled
    paint.apply {
      style = Paint.Style.FILL
      color = fillColor
      strokeWidth = 0F
    }
    val strokeHalf = (0.5F * density)

    val centerX = width / 2F
    val centerY = height / 2F
    // Only the left, top and bottom padding are compared, and the largest one shrinks the radius.
    val padding = Math.max(paddingLeft, Math.max(paddingTop, paddingBottom)).toFloat()

    // The radius depends on width alone. For example, width 200 and padding 10 give (100 - 10) *
    // 0.65 = 58.5.
    val radius = (centerX - padding) * 0.65F

    // The fill circle is strokeHalf smaller than the outline circle drawn next at the full radius.
    canvas.drawCircle(centerX, centerY,  radius - strokeHalf, paint)

    // draw colored circle outline
    paint.apply {
      style = Paint.Style.STROKE
      color = strokeColor
      strokeWidth = strokeHalf
    }

    canvas.drawCircle(centerX, centerY, radius, paint)
  }
}
