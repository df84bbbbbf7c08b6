/*
 * Declares the contract for a Fresco scale type that, besides mapping a drawable into its parent
 * bounds, carries the zoom and pan state of a scalable image. It exposes the current scale, focus
 * point and scroll offset along with their previous values, and alternative scale types for the
 * aligned, zoomed and initial layouts. Mutators let callers begin and end a scale, set a scale
 * factor with or without a focus point, translate, align and reset. They can also switch into a
 * dismissing state for a given ScrollDirection.
 */
package com.alrolio.nativecomponents.scaleview.gestures.scale.types

import android.graphics.Rect
import com.facebook.drawee.drawable.ScalingUtils
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection

abstract class ScaleType : ScalingUtils.AbstractScaleType() {
    public abstract val alignedScaleType: ScaleType?
    public abstract val childHeight: Int
    public abstract val childWidth: Int
    public abstract val focusX: Float
    public abstract val focusY: Float
    public abstract val initialScale: Float
    public abstract val lastScrollDx: Float
    public abstract val lastScrollDy: Float
    public abstract val parentRect: Rect?
    public abstract val prevDx: Float
    public abstract val prevDy: Float
    public abstract val prevFx: Float
    public abstract val prevFy: Float
    public abstract val prevScale: Float
    public abstract val prevScaleFocusX: Float
    public abstract val prevScaleFocusY: Float
    public abstract val previousScaleFactor: Float
    public abstract val scale: Float
    public abstract var scaleFactor: Float
    public abstract val scrollX: Float
    public abstract val scrollY: Float
    public abstract val zoomedScaleType: ScaleType?
    public abstract val initialScaleType: ScaleType?
    public abstract fun align()
    public abstract fun isNotAligned(): Boolean
    public abstract val isScaled: Boolean
    public abstract val isScaling: Boolean
    public abstract val isTranslating: Boolean
    public abstract fun onScaleBegin(focusX: Float, focusY: Float)
    public abstract fun onScaleEnd()
    public abstract fun reset()
    /**
     * Accepts a null direction and returns a ScaleType, which the caller uses for the dismissing
     * state.
     */
    public abstract fun setDismissing(scrollDirection: ScrollDirection?): ScaleType
    public abstract fun setScale(scaleFactor: Float)
    public abstract fun setScale(scaleFactor: Float, focusX: Float, focusY: Float)
    public abstract fun translate(dx: Float, dy: Float)
    public abstract val isScaledDown: Boolean
    public abstract val isScrollingDown: Boolean
    public abstract val isScrollingRight: Boolean
}
