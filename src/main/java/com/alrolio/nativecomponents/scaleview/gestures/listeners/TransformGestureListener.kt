/*
 * Turns GestureDetector callbacks into transformer actions. A double tap toggles between zoom and
 * reset, a single tap resets a zoomed view, and a scroll pans. A fling on an unscaled view starts
 * a dismiss, whose progress goes to the owner's DismissListener. The listener passes itself as the
 * AnimationListener for these animations, with empty callbacks. onScrollEnd and onFlingEnd are not
 * detector callbacks, so the owner must call them when the touch sequence ends. Taps, flings and
 * scroll ends are ignored while the transformer is animating.
 */
package com.alrolio.nativecomponents.scaleview.gestures.listeners

import android.view.GestureDetector
import android.view.MotionEvent
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.DismissListener
import com.alrolio.nativecomponents.scaleview.gestures.transformers.GestureTransformer
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection

class TransformGestureListener(private val onDismissListener: DismissListener) : GestureDetector.SimpleOnGestureListener(), AnimationListener {
    private var transformer: GestureTransformer? = null

    override fun onAnimationEnd() {}
    override fun onAnimationStart() {}

    override fun onDoubleTap(e: MotionEvent): Boolean {
        // A double tap during an animation is dropped, so a zoom and a reset never start on top of
        // each other.
        if (transformer != null && transformer!!.isAnimating) {
            return false
        }
        if (transformer != null && transformer!!.isScaled) {
            transformer!!.reset(this)
        } else {
            transformer?.zoom(this)
        }
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Without the initial down event there is no start point from which a fling direction can
        // be derived.
        if (e1 == null) {
            return false
        }
        // A fling dismisses only at the initial scale; on a zoomed view it returns false and
        // nothing happens.
        if ((transformer != null && transformer!!.isAnimating) || (transformer != null && transformer!!.isScaled)) {
            return false
        }
        if (transformer != null) {
            // ScrollDirection.get derives the direction from the start and latest events, and the
            // wrapper relays dismiss progress and completion to the constructor's listener.
            transformer!!.dismiss(ScrollDirection.get(e1, e2), object : DismissListener {
                override fun onDismissVerticalScroll(fraction: Float) {
                    onDismissListener.onDismissVerticalScroll(fraction)
                }

                override fun onDismissed() {
                    onDismissListener.onDismissed()
                }
            })
        }
        return true
    }

    fun onFlingEnd() {
        if (transformer != null) {
            transformer!!.onFlingEnd(this)
        }
    }

    override fun onScroll(startEvent: MotionEvent?, currentEvent: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // The transformer's result decides whether the detector treats the scroll as consumed.
        return if (transformer != null) {
            transformer!!.onScroll(distanceX, distanceY)
        } else {
            false
        }
    }

    fun onScrollEnd() {
        if (transformer != null && transformer!!.isAnimating) {
            return
        }
        if (transformer != null) {
            transformer!!.onScrollEnd(this)
        }
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (transformer != null && !transformer!!.isAnimating && transformer != null && transformer!!.isScaled) {
            transformer!!.reset(this)
        }
        return false
    }

    fun setViewTransformer(transformer: GestureTransformer?) {
        this.transformer = transformer
    }
}
