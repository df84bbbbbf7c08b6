/*
 * Turns dispatcher gestures into changes on one ReactImageView. A zoomed image is moved by editing
 * its ScaleType. An unzoomed image is moved with translationY, and the offset is reported to the
 * VerticalScrollListener. Animated changes swap in an InterpolatingScaleType or animate
 * translationY, and then install the final state. All animations pass through start, which keeps
 * at most one running and calls onEnd before the caller's AnimationListener. Every entry point
 * tolerates a null image or a scale type that is not a ScaleType by doing nothing, usually still
 * ending the listener.
 */
package com.alrolio.nativecomponents.scaleview.gestures.transformers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.DismissListener
import com.alrolio.nativecomponents.scaleview.VerticalScrollListener
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.ScaleType
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.ScaleTypeFactory
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.react.views.image.ReactImageView

/**
 * Applies the gestures to the image: pinch and double tap change its scale type (zoom and pan
 * within the view), a vertical drag of the unzoomed image moves it and a fling dismisses it.
 * Changes of scale type are animated through an interpolating scale type.
 */
class ImageViewTransformer(
    private val image: ReactImageView?,
    private val verticalScrollListener: VerticalScrollListener
) : GestureTransformer {
    /**
     * The last animator started; start cancels it before a new one runs.
     */
    private var animator: ValueAnimator? = null

    private val scaleType: ScaleType?
        get() = image?.hierarchy?.actualImageScaleType as? ScaleType

    override fun getView(): View? = image

    /**
     * True only while the most recently started animator runs.
     */
    override fun isAnimating(): Boolean = animator?.isRunning == true

    override fun isScaled(): Boolean = scaleType?.isScaled == true

    override fun onScaleBegin(x: Float, y: Float) {
        scaleType?.onScaleBegin(x, y)
    }

    override fun onScaleChanged(scale: Float, x: Float, y: Float) {
        val current = scaleType ?: return
        current.setScale(scale, x, y)
        apply(current)
    }

    override fun onScaleEnd(listener: AnimationListener) {
        // With no ScaleType the caller is still told the animation ended, so it is not left
        // waiting.
        val current = scaleType ?: return listener.onAnimationEnd()
        current.onScaleEnd()
        when {
            // A scale below the fitted one animates back to it. An unaligned one animates to its
            // aligned form, and an aligned one ends at once.
            current.isScaledDown -> reset(listener)
            current.isNotAligned() -> animateTo(current.alignedScaleType!!, listener)
            else -> listener.onAnimationEnd()
        }
    }

    override fun onScroll(x: Float, y: Float): Boolean {
        val view = image ?: return false
        val current = scaleType ?: return false
        if (current.isScaled) {
            current.translate(x, y)
            apply(current)
        } else {
            // y is subtracted, so a positive y moves the image up. The new offset goes to the
            // listener so the background can fade with it.
            view.translationY -= y
            verticalScrollListener.onVerticalScroll(view.translationY)
        }
        return true
    }

    override fun onScrollEnd(listener: AnimationListener) {
        val view = image ?: return
        val current = scaleType ?: return
        if (current.isScaled) {
            // A zoomed image only snaps back into alignment; it never slides or dismisses.
            if (current.isNotAligned()) animateTo(current.alignedScaleType!!, listener) else listener.onAnimationEnd()
            return
        }
        // An unzoomed image slides back; only a fling dismisses it.
        animateTranslation(view, 0f, { verticalScrollListener.onVerticalScroll(it) }, { listener.onAnimationEnd() })
    }

    override fun onFlingEnd(listener: AnimationListener) {
        listener.onAnimationEnd()
    }

    override fun dismiss(scrollDirection: ScrollDirection?, listener: DismissListener) {
        val view = image ?: return
        // The parent's height is used, or the image's own if the parent is not a View. The target
        // is a full height up or down, so the image leaves the screen.
        val parentHeight = ((view.parent as? View)?.height ?: view.height).toFloat()
        val target = if (scrollDirection == ScrollDirection.Up) -parentHeight else parentHeight
        animateTranslation(view, target,
            { translation -> listener.onDismissVerticalScroll(if (parentHeight > 0) Math.abs(translation) / parentHeight else 1f) },
            { listener.onDismissed() })
    }

    override fun reset(listener: AnimationListener) {
        val current = scaleType ?: return listener.onAnimationEnd()
        // The target keeps the measured sizes but goes back to the fitted scale, centred.
        val target = ScaleTypeFactory.create(current)
        target.reset()
        // The scale factor is set after reset, so the target starts at the fitted scale.
        target.scaleFactor = target.initialScale
        animateTo(target, listener)
    }

    override fun zoom(listener: AnimationListener) {
        val current = scaleType ?: return listener.onAnimationEnd()
        // Throws if the scale type has no zoomed form.
        animateTo(current.zoomedScaleType!!, listener)
    }

    private fun apply(type: ScalingUtils.ScaleType) {
        image?.hierarchy?.setActualImageScaleType(type)
    }

    private fun animateTo(target: ScaleType, listener: AnimationListener) {
        val from = scaleType ?: return listener.onAnimationEnd()
        // No bounds are given, so only the two scale types are blended.
        val interpolating = ScalingUtils.InterpolatingScaleType(from, target, null, null)
        // The blend is installed at once, and the target is installed when the animation ends, so
        // later gestures act on a plain ScaleType.
        apply(interpolating)
        start(ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                // A value of 0 draws the starting type and 1 draws the target.
                interpolating.value = it.animatedValue as Float
                image?.invalidate()
            }
        }, listener) { apply(target) }
    }

    private fun animateTranslation(view: View, target: Float, onUpdate: (Float) -> Unit, onEnd: () -> Unit) {
        // Starts from the current offset, so a part-dragged image continues from where it is.
        start(ValueAnimator.ofFloat(view.translationY, target).apply {
            addUpdateListener {
                view.translationY = it.animatedValue as Float
                onUpdate(view.translationY)
            }
        }, null, onEnd)
    }

    private fun start(valueAnimator: ValueAnimator, listener: AnimationListener?, onEnd: () -> Unit) {
        // Cancelling still makes Android call the old animator's onAnimationEnd, so its final
        // state is installed and its listener ends before the new one starts.
        animator?.cancel()
        valueAnimator.interpolator = FastOutSlowInInterpolator()
        valueAnimator.duration = ANIMATION_DURATION_MS
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                listener?.onAnimationStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                // The final state is set before the caller is told.
                onEnd()
                listener?.onAnimationEnd()
            }
        })
        animator = valueAnimator
        valueAnimator.start()
    }

    companion object {
        /**
         * Every animation runs for 250 ms with the same easing.
         */
        private const val ANIMATION_DURATION_MS = 250L
    }
}
