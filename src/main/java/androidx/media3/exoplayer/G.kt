/*
 * Builds the bounds of a text view: the view held by the wrapped object is placed at its left and
 * top margins, and any other view at its position in the window; both keep their current width and
 * height.
 */
package androidx.media3.exoplayer

import android.graphics.Rect
import android.view.ViewGroup
import android.widget.TextView
import com.reactnativenavigation.views.element.animators.l
import com.reactnativenavigation.views.element.animators.v
import com.shazam.android.widget.text.reflow.BoundsCalculator

class G(@JvmField val a: Any?) : BoundsCalculator {

    override fun a(view: TextView): Rect {
        val location = IntArray(2)
        view.getLocationInWindow(location)

        val holder: l = a as v
        val target = holder.b

        val rect = Rect()

        // The animated view itself is placed by its margins, any other view by its window position
        val left: Int = if (view == target) ((target as TextView).layoutParams as ViewGroup.MarginLayoutParams).leftMargin else location[0]
        val top: Int = if (view == target) ((target as TextView).layoutParams as ViewGroup.MarginLayoutParams).topMargin else location[1]

        rect.left = left
        rect.top = top
        // Example: a left margin of 12 and a width of 200 give right 212; bottom is found the same
        // way from top and height.
        rect.right = rect.left + view.width
        rect.bottom = rect.top + view.height
        return rect
    }
}
