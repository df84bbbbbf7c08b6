/*
 * Gathers stateless view helpers that @JvmStatic exposes to Java as plain static methods; no call
 * keeps anything between invocations.
 */
package com.alrolio.utilities

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

object ViewUtils {
    /** Runs [task] once, just before the view's next draw. */
    @JvmStatic
    fun runOnPreDraw(view: View, task: Runnable) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself before running the task, so the task runs only once
                // even if it causes another draw; returning true lets the pending frame draw.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                task.run()
                return true
            }
        })
    }

    @JvmStatic
    fun dpToPixel(context: Context, dp: Float): Float {
        // applyDimension multiplies by the display density, e.g. 10 dp at density 2.0 gives 20.0
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /** The first descendant of [root] (depth first) that is a [clazz], or null. */
    @JvmStatic
    fun <T : View> findChildByClass(root: ViewGroup?, clazz: Class<T>): T? {
        if (root == null) return null
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            // isAssignableFrom also matches subclasses; each child is tested before its own
            // subtree is searched, so a match deep in the first child wins over the second child
            // itself.
            if (clazz.isAssignableFrom(child.javaClass)) {
                @Suppress("UNCHECKED_CAST")
                return child as T
            }
            if (child is ViewGroup) {
                val found = findChildByClass(child, clazz)
                if (found != null) return found
            }
        }
        return null
    }

    @JvmStatic
    fun getLocationOnScreen(view: View): Point {
        val location = IntArray(2)
        // Fills x then y, in pixels, for the view's top-left corner.
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }
}
