/*
 * Classifies a gesture as Up or Down by comparing two events.
 */
package com.alrolio.nativecomponents.scaleview.utils

import android.view.MotionEvent

/** The vertical direction of a gesture from its first to its latest event. */
enum class ScrollDirection {
    Up, Down;

    companion object {
        @JvmStatic
        fun get(e1: MotionEvent, e2: MotionEvent): ScrollDirection {
            // Equal y values count as Up.
            return if (e2.y > e1.y) Down else Up
        }
    }
}
