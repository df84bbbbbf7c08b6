/*
 * Animates a shared-element transition from a source image to a destination image inside a
 * ScaleView. start() first runs a one-millisecond step that keeps the destination transparent. It
 * then plays several animations together: a scale-type interpolation, a clip-bounds change, and
 * X/Y translations that move the destination from the source's screen position to its own. The
 * source image is hidden while these run, and the destination's scale type is restored when they
 * end. Screen positions and the original scale type are captured when the object is constructed.
 */
package com.alrolio.nativecomponents.scaleview.sharedelement

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.util.Property
import android.view.View
import android.animation.RectEvaluator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.react.views.image.ReactImageView
import com.alrolio.nativecomponents.scaleview.ScaleView
import com.alrolio.utilities.ViewUtils

class SharedElementAnimator (
        private val parent: ScaleView,
        private val from: ReactImageView,
        private val to: ReactImageView) {

    private val animator = AnimatorSet()
    /**
     * Positions are read once here, so the translation offsets reflect the layout at construction
     * time and ignore later moves.
     */
    private val fromLoc = ViewUtils.getLocationOnScreen(from)
    private val toLoc = ViewUtils.getLocationOnScreen(to)
    /**
     * Saved before createImageMatrixAnimator swaps in an interpolating scale type, and put back in
     * onAnimationEnd.
     */
    private val original: ScalingUtils.ScaleType? = to.hierarchy?.actualImageScaleType

    private fun bounds(image: ReactImageView): Rect {
        return Rect(0, 0, image.width, image.height)
    }

    /**
     * The offset places the destination over the source. For example, source x=100 and destination
     * x=40 start translationX at 60, which then animates to 0.
     */
    private fun calculateStartValue(translation: Property<View, Float>): Float {
        return if (translation == View.TRANSLATION_X) {
            (fromLoc.x - toLoc.x).toFloat()
        } else {
            (fromLoc.y - toLoc.y).toFloat()
        }
    }

    private fun createImageAnimators(listener: SharedElementController.ShowListener): AnimatorSet {
        val animators = AnimatorSet()
        animators.playTogether(
            createImageMatrixAnimator(),
            createImageClipBoundsAnimator(),
            createTranslationAnimator(to, View.TRANSLATION_X),
            createTranslationAnimator(to, View.TRANSLATION_Y)
        )
        animators.interpolator = FastOutSlowInInterpolator()
        // Uses the platform's long animation duration, read from resources.
        animators.duration = to.context.resources.getInteger(android.R.integer.config_longAnimTime).toLong()

        animators.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The destination becomes visible only when the main set begins, after the flicker
                // step has held it at alpha 0. Hiding the source leaves only the moving copy on
                // screen.
                from.imageAlpha = 0
                to.imageAlpha = 255
            }

            override fun onAnimationEnd(animation: Animator) {
                // Brings the source back and restores the destination's original scale type before
                // telling the listener the transition is done.
                from.imageAlpha = 255
                to.hierarchy.setActualImageScaleType(original)
                listener.onShowTransitionEnd()
            }
        })

        return animators
    }

    private fun createImageClipBoundsAnimator(): Animator {
        // Both rects start at 0,0, so the clip resizes from the source's size to the destination's
        // size, anchored at the top-left corner.
        return ObjectAnimator.ofObject(to, "clipBounds", RectEvaluator(), bounds(from), bounds(to))
    }

    private fun createImageMatrixAnimator(): ObjectAnimator {
        val fromHierarchy: GenericDraweeHierarchy = from.hierarchy
        val toHierarchy: GenericDraweeHierarchy = to.hierarchy
        val fromScaleType = fromHierarchy.actualImageScaleType!!
        val toScaleType = toHierarchy.actualImageScaleType!!

        // The destination now draws with a scale type that blends the source's and its own.
        // ObjectAnimator passes the 0-to-1 progress to the parent's setMatrixTransform setter.
        to.hierarchy.setActualImageScaleType(ScalingUtils.InterpolatingScaleType(fromScaleType, toScaleType, bounds(from), bounds(to)))
        return ObjectAnimator.ofFloat(parent, "matrixTransform", 0f, 1f)
    }

    private fun createTranslationAnimator(to: ReactImageView, translation: Property<View, Float>): ObjectAnimator {
        return ObjectAnimator.ofFloat(to, translation, calculateStartValue(translation), 0f)
    }

    /**
     * Animating imageAlpha from 0 to 0 for 1 ms keeps the destination transparent until the main
     * set starts.
     */
    private fun hackToPreventImageFlicker(): ObjectAnimator {
        return ObjectAnimator
                .ofInt(to, "imageAlpha", 0, 0)
                .setDuration(1)
    }

    /**
     * The callback runs only if the set is still running when cancel is called.
     */
    fun cancel(onTransitionCancelled: Runnable) {
        if (animator.isRunning) {
            animator.cancel()
            onTransitionCancelled.run()
        }
    }

    fun start(listener: SharedElementController.ShowListener) {
        // playSequentially ensures the flicker step finishes before the image animations begin.
        animator.playSequentially(
            hackToPreventImageFlicker(),
            createImageAnimators(listener)
        )
        animator.start()
    }
}
