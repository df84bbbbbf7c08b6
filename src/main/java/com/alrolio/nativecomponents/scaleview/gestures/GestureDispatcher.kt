/*
 * Turns raw touch events into zoom, pan, tap and fling calls on the transform and scale listeners.
 * handle() feeds each event first to the scale detector and then to the tap, scroll and fling
 * detector. A GestureTracker shared with ScaleGestureListener remembers the last kind of gesture.
 * That record blocks scrolling after a pinch and decides, when the last finger lifts, whether
 * scroll-end or fling-end is sent. The tracker is reset when a new single-finger touch begins, and
 * setViewTransformer supplies the target that both listeners act on.
 */
package com.alrolio.nativecomponents.scaleview.gestures

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import androidx.core.view.GestureDetectorCompat
import com.alrolio.nativecomponents.scaleview.DismissListener
import com.alrolio.nativecomponents.scaleview.gestures.listeners.GestureTracker
import com.alrolio.nativecomponents.scaleview.gestures.listeners.ScaleGestureListener
import com.alrolio.nativecomponents.scaleview.gestures.listeners.TransformGestureListener
import com.alrolio.nativecomponents.scaleview.gestures.transformers.GestureTransformer
import com.alrolio.utilities.ViewUtils

class GestureDispatcher(context: Context, onDismissListener: DismissListener) {
    private val gestureListener: TransformGestureListener
    private val scaleGestureListener: ScaleGestureListener
    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetectorCompat
    private val gestureTracker = GestureTracker()
    private val minFlingVelocity: Int
    private val touchSlop: Int

    init {
        gestureListener = TransformGestureListener(onDismissListener)
        scaleGestureListener = ScaleGestureListener(gestureTracker)
        scaleDetector = ScaleGestureDetector(context, scaleGestureListener)
        gestureDetector = createGestureDetector(context)
        val viewConfiguration: ViewConfiguration = ViewConfiguration.get(context)
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity()
        // The touch slop serves as the minimum vertical travel for a fling to count; it passes
        // through ViewUtils.dpToPixel before it is stored.
        touchSlop = ViewUtils.dpToPixel(context, viewConfiguration.getScaledTouchSlop().toFloat()).toInt()
    }

    private fun createGestureDetector(context: Context): GestureDetectorCompat {
        return GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                return gestureListener.onDoubleTap(event)
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                return gestureListener.onSingleTapUp(event)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // Without a starting down event there is nothing to measure the gesture from, so
                // the event is left unhandled.
                if (e1 ==  null) return false
                // Only single-finger drags that do not follow a pinch in the same touch count as
                // scrolls; other drags return false and are not recorded.
                return if (e2.pointerCount <=  1 && !gestureTracker.isLastGestureScale) {
                    gestureTracker.onScroll()
                    gestureListener.onScroll(e1, e2, distanceX, distanceY)
                } else false
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (e1 ==  null) return false
                // The fling is recorded in the tracker before validation, so it is marked even
                // when isValidFling rejects it.
                gestureTracker.onFling()
                return isValidFling(e1, e2, velocityY) && gestureListener.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                gestureTracker.onSingleTapConfirmed()
                return gestureListener.onSingleTapConfirmed(event)
            }

            private fun isValidFling(e1: MotionEvent?, e2: MotionEvent?, velocityY: Float): Boolean {
                // Example: with a touch slop of 24 px, a fling that moved 10 px vertically is
                // rejected whatever its speed; horizontal travel and velocityX are never checked.
                return e1 != null && e2 != null && Math.abs(e2.y - e1.y) >= touchSlop && Math.abs(velocityY) >= minFlingVelocity
            }
        })
    }

    fun handle(event: MotionEvent) {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // This is checked after both detectors have run, because onFling is delivered on this same
        // ACTION_UP and must be recorded before the end callbacks are chosen.
        if (isTouchUp(event)) {
            if (gestureTracker.isLastGestureScroll) {
                gestureListener.onScrollEnd()
            }
            if (gestureTracker.isLastGestureFling) {
                gestureListener.onFlingEnd()
            }
        }
        // The tracker is cleared only after the detectors have seen the down event, so the new
        // touch starts with no remembered gesture.
        if (isTouchDown(event)) {
            gestureTracker.clear()
        }
    }

    private fun isTouchDown(event: MotionEvent): Boolean {
        return event.getActionMasked() ==  MotionEvent.ACTION_DOWN && event.pointerCount == 1
    }

    private fun isTouchUp(event: MotionEvent): Boolean {
        return event.getActionMasked() ==  MotionEvent.ACTION_UP
    }

    fun setViewTransformer(viewTransformer: GestureTransformer?) {
        // The same transformer, which may be null, goes to both listeners, so scale and transform
        // gestures act on one target.
        scaleGestureListener.setViewTransformer(viewTransformer)
        gestureListener.setViewTransformer(viewTransformer)
    }
}
