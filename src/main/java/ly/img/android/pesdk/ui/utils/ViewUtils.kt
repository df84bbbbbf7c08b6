/*
 * Static view helpers: recursive child traversal, a search up the parent chain, and
 * screen-position queries that write into the shared location array.
 */
package ly.img.android.pesdk.ui.utils

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach
import ly.img.android.pesdk.backend.model.chunk.RectRecycler

object ViewUtils {

  /**
   * Shared by getViewScreenTop and getVisibleScreenRect, so each call overwrites the previous
   * coordinates.
   */
  @JvmField
  val location = IntArray(2)

  @JvmStatic
  fun forEachChild(view: View, block: (View) -> Unit) {
    if (view is ViewGroup) {
      view.forEach { child ->
        block(child)
        forEachChild(child, block)
      }
    }
  }

  @JvmStatic
  fun findAncestorViewById(id: Int, view: View): View? {
    val parent = view.parent
    if (parent is View) {
      val parentView: View? = parent.findViewById(id)
      if (parentView != null) {
        return parentView
      } else if (parent != view) {
        return findAncestorViewById(id, parent)
      }
    }
    return null
  }

  @JvmStatic
  fun getViewScreenTop(view: View?) = view?.let {
    view.getLocationOnScreen(location)
    (location[1] - it.translationY)
  } ?: 0F

  @JvmStatic
  @SuppressLint("CheckResult")
  fun getVisibleScreenRect(view: View): Rect {
    view.getLocationOnScreen(location)
    // The returned rect comes from RectRecycler and is not recycled here. If it does not overlap
    // the display frame, intersect leaves it unchanged.
    val viewportRect = RectRecycler.obtainWithBounds(location[0], location[1], location[0] + view.width, location[1] + view.height)
    val displayFrame = RectRecycler.obtain()
    view.getWindowVisibleDisplayFrame(displayFrame)
    viewportRect.intersect(displayFrame)
    RectRecycler.recycle(displayFrame)
    return viewportRect
  }
}
