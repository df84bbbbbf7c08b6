/*
 * Draws a rectangle of the current aspect ratio inside the padded area, first filled with
 * fillColor, then outlined with strokeColor. Both colors come from optional theme state lists and
 * are re-resolved on every drawable state change. Setting aspect triggers a redraw.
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
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.ui.transform.TransformAttrs

class CropAspectView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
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
    // Index 1 of TransformAttrs.ATTRS feeds the stroke list and index 0 the fill list. An absent
    // value leaves that list null and its color at 0.
    val a = context.theme.obtainStyledAttributes(attrs, TransformAttrs.ATTRS, 0, 0)
    val rv = TypedValue()
    if (a.getValue(1, rv)) {
      run { strokeColorStateList = ResourcesCompat.getColorStateList(resources, rv.resourceId, context.theme) }
    }

    if (a.getValue(0, rv)) {
      run { fillColorStateList = ResourcesCompat.getColorStateList(resources, rv.resourceId, context.theme) }
    }
    a.recycle()
    // Called here so the colors match the initial state before the first draw.
    drawableStateChanged()
  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()
    val viewState = drawableState
    // The current color is the fallback when the list has no entry for the state.
    strokeColorStateList?.let { strokeColor = it.getColorForState(viewState, strokeColor) }
    fillColorStateList?.let { fillColor = it.getColorForState(viewState, fillColor) }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // draw filled
    paint.apply {
      color = fillColor
      style = Paint.Style.FILL
      strokeWidth = 0F
    }
    // Half a dp in pixels, for example 1px at density 2; it also serves as the outline width.
    val strokeHalf = (0.5F * density)


    // The fill is fitted into an area strokeHalf smaller and shifted by floor(padding +
    // strokeHalf/2). For example, padding 10 and strokeHalf 1 give an offset of 10, so the fill
    // sits slightly inside the outline rectangle.
    val fitRect = MultiRect.obtainFitted(aspect.toDouble(), 1.0,
        width.toDouble() - paddingLeft - paddingRight - strokeHalf,
        height.toDouble() - paddingTop - paddingBottom - strokeHalf
    )
    fitRect.offset(Math.floor(paddingLeft + strokeHalf / 2.0).toFloat(), Math.floor(paddingTop + strokeHalf.toDouble() / 2.0).toFloat())
    canvas.drawRect(fitRect, paint)
    fitRect.recycle()


    // draw colored rectangular from aspect value
    paint.apply {
      color = strokeColor
      style = Paint.Style.STROKE
      strokeWidth = strokeHalf
    }

    // The outline uses the full padded area, offset by the plain padding.
    val strokeRect = MultiRect.obtainFitted(aspect.toDouble(), 1.0,
        width.toDouble() - paddingLeft - paddingRight,
        height.toDouble() - paddingTop - paddingBottom
    )
    strokeRect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
    canvas.drawRect(strokeRect, paint)
    strokeRect.recycle()
  }

  var aspect: Float = 0F
    set(value) {
      field = value
      invalidate()
    }
}
