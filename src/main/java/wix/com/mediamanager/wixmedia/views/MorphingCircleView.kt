/*
 * A square custom view that draws one filled rounded rectangle and morphs it between a fully
 * rounded, full-size state and a smaller shape with tighter corners. A single ValueAnimator drives
 * two integer properties; its update listener copies them into radius and shapeScale and
 * invalidates, so onDraw repaints each frame. animateMorph picks the direction by comparing radius
 * with maxRadius, and onSizeChanged rebuilds the radius property so it starts from the measured
 * width. setVisibility is overridden to fade and scale the view in or out.
 */
package wix.com.mediamanager.wixmedia.views

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.animation.OvershootInterpolator
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.log

class MorphingCircleView(context: Context) : View(context){
    private var propertyRadius: PropertyValuesHolder
    private var propertyScaleX: PropertyValuesHolder
    private var maxSize: Float = dip(64).toFloat()
    /**
     * Starts equal to maxRadius, so the first animateMorph call plays forward.
     */
    private var radius: Float = maxSize

    private val margin: Float = dip(4.5f).toFloat()
    private var maxRadius: Float = dip(64).toFloat()
    private var shapeScale: Float = 1f
    private var backgroundPaint: Paint
    private var onMorphingFinished: () -> Unit = {}
    val animator: ValueAnimator


    init {
        // The start value is replaced in onSizeChanged with the real width; the animation ends at
        // 25 px.
        propertyRadius = PropertyValuesHolder.ofInt("radius", maxSize.toInt(), 25)
        // The scale is kept as a percentage because the holder is integer-based, so 70 becomes 0.7
        // in the update listener.
        propertyScaleX = PropertyValuesHolder.ofInt("scaleX", 100, 40)
        backgroundPaint = Paint().apply {
            color = Color.parseColor("#ff5137")
            style = Paint.Style.FILL_AND_STROKE
        }

        animator = ValueAnimator()
        animator.setValues(propertyRadius,propertyScaleX)
        animator.duration = 500
        animator.interpolator = OvershootInterpolator()
        animator.addUpdateListener { animation ->
            radius = (animation.getAnimatedValue("radius") as Int).toFloat()
            shapeScale = (animation.getAnimatedValue("scaleX") as Int) / 100f
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }
            // The callback runs on both end and cancel. Because animateMorph cancels before it
            // stores a new callback, an interrupted morph still reports its own callback.
            override fun onAnimationEnd(animation: Animator) {
                onMorphingFinished.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {
                onMorphingFinished.invoke()
            }
            override fun onAnimationStart(animation: Animator) {

            }
        })
    }

    /**
     * Fades and shrinks the view to a quarter of its size, and sets it to GONE only afterwards so
     * it stays drawn while the animation runs.
     */
    private fun animateVisibilityGone() {
        this.clearAnimation()
        this.animate().alpha(0f).scaleY(0.25f).scaleX(0.25f).setInterpolator(OvershootInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        makeViewGone()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        makeViewGone()
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                }).setDuration(500).start()

    }

    private fun animateVisibilityVisible(visibility: Int) {
        // The view starts transparent at quarter size. super.setVisibility is used here so the
        // overridden setVisibility is not entered again.
        alpha = 0f
        scaleX = 0.25f
        scaleY = 0.25f
        super.setVisibility(visibility)
        this.clearAnimation()
        this.animate().alpha(1f).scaleY(1f).scaleX(1f).setInterpolator(OvershootInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Pins the final values on both end and cancel, so an interrupted fade-in
                        // never leaves the view half visible.
                        alpha = 1f
                        scaleX = 1f
                        scaleY = 1f

                    }

                    override fun onAnimationCancel(animation: Animator) {
                        alpha = 1f
                        scaleX = 1f
                        scaleY = 1f
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                }).setDuration(500).start()
    }

    private fun makeViewGone() {
        super.setVisibility(View.GONE)
    }

    fun animateMorph(onMorphingFinished: () -> Unit = {}) {
        animator.cancel()
        // Equality means the shape is at its full-radius rest state, so the morph plays forward.
        // Any other value, such as 25 after a finished forward run, plays in reverse back to
        // maxRadius.
        if (radius == maxRadius) {
            animator.start()
        } else {
            animator.reverse()
        }
        this.onMorphingFinished = onMorphingFinished;
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cx = width / 2f
        val cy = height / 2f

        // These are the right and bottom edges, inset by the same margin as the left and top.
        val dx = width.toFloat() - margin
        val dy = height.toFloat() - margin

        // Scaling about the centre keeps the shrinking shape centred in the view.
        canvas.scale(shapeScale, shapeScale, cx, cy)
        canvas.drawRoundRect(margin, margin, dx, dy, radius, radius, backgroundPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for both dimensions, keeping the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // If the shape was resting at full radius, it stays there at the new width, so the
        // equality test in animateMorph still holds.
        if (radius == maxRadius) {
            radius = w.toFloat()
        }
        maxRadius = w.toFloat()
        propertyRadius = PropertyValuesHolder.ofInt("radius", maxRadius.toInt(), 25)
        animator.setValues(propertyRadius, propertyScaleX)
        log("morphing view have new size  " + maxRadius, extraTag = "MorphingView")
    }

    override fun setVisibility(visibility: Int) {
        // VISIBLE animates in only when the view is not already fully opaque, and GONE animates
        // out only when it is not already transparent. INVISIBLE and settled cases switch at once.
        if (alpha != 1f && visibility == View.VISIBLE) {
            animateVisibilityVisible(visibility)
        } else if (alpha != 0f && visibility == View.GONE) {
            animateVisibilityGone()
        } else {
            this.clearAnimation()
            super.setVisibility(visibility)
        }
    }
}
