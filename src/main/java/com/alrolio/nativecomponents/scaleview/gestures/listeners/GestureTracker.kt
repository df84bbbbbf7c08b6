/*
 * Records the kind of gesture handled most recently in one mutable field, which each on* callback
 * overwrites. Callers report gestures through the on* methods and read the latest kind through the
 * isLastGesture* flags. clear() puts it back to None.
 */
package com.alrolio.nativecomponents.scaleview.gestures.listeners

class GestureTracker {
    enum class GestureType {
        None, Tap, Scroll, Fling, Scale
    }

    var lastGestureType: GestureType = GestureType.None

    fun clear() {
        lastGestureType = GestureType.None
    }

    val isLastGestureFling: Boolean
        get() = lastGestureType == GestureType.Fling

    val isLastGestureScale: Boolean
        get() = lastGestureType == GestureType.Scale

    val isLastGestureScroll: Boolean
        get() = lastGestureType == GestureType.Scroll

    fun onFling() {
        lastGestureType = GestureType.Fling
    }

    fun onScale() {
        lastGestureType = GestureType.Scale
    }

    /**
     * A finished scale goes back to None rather than staying Scale, so isLastGestureScale is true
     * only until onScaleEnd is called.
     */
    fun onScaleEnd() {
        lastGestureType = GestureType.None
    }

    fun onScroll() {
        lastGestureType = GestureType.Scroll
    }

    fun onSingleTapConfirmed() {
        lastGestureType = GestureType.Tap
    }
}
