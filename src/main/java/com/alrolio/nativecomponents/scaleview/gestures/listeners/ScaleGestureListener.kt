/*
 * Forwards pinch events from Android's ScaleGestureDetector to a GestureTransformer, passing along
 * the focus point and scale factor, and marks the shared GestureTracker as scaling. The tracker is
 * reset only when the transformer's end-of-scale animation finishes, so it keeps reporting Scale
 * until the view settles. If no transformer is set, events are still consumed but nothing is
 * transformed.
 */
package com.alrolio.nativecomponents.scaleview.gestures.listeners

import android.view.ScaleGestureDetector
import com.alrolio.nativecomponents.scaleview.AnimationListener
import com.alrolio.nativecomponents.scaleview.gestures.transformers.GestureTransformer

class ScaleGestureListener(private val gestureTracker: GestureTracker) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    private var transformer: GestureTransformer? = null

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        gestureTracker.onScale()
        if (transformer != null) {
            transformer!!.onScaleChanged(detector.scaleFactor, detector.focusX, detector.focusY)
        }
        // Returning true tells the detector the factor was consumed, so the next scaleFactor is
        // relative to this event rather than to the gesture start.
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        if (transformer != null) {
            transformer!!.onScaleBegin(detector.focusX, detector.focusY)
        }
        // Returning true lets the detector go on delivering onScale and onScaleEnd for this pinch.
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if (transformer != null) {
            transformer!!.onScaleEnd(object : AnimationListener {
                override fun onAnimationEnd() {
                    gestureTracker.onScaleEnd()
                }

                override fun onAnimationStart() {}
            })
        }
    }

    fun setViewTransformer(transformer: GestureTransformer?) {
        this.transformer = transformer
    }
}
