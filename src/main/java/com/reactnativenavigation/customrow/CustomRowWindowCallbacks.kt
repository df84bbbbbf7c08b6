/*
 * Keeps custom rows positioned over the bottom tab bars of NavigationActivity windows. Lifecycle
 * callbacks and a per-window global layout listener each walk the decor view for BottomTabs and
 * hand each one found, with the content frame as host, to OverlayTabsAction. placeRow then turns
 * the tab bar's on-screen geometry into a Placement and applies it as FrameLayout margins. A tag
 * on the decor view stops a second listener, and a tag on each row skips placements that have not
 * changed.
 */
package com.reactnativenavigation.customrow

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.FrameLayout
import com.reactnativenavigation.NavigationActivity
import com.reactnativenavigation.views.bottomtabs.BottomTabs
import kotlin.math.abs
import kotlin.math.min

object CustomRowWindowCallbacks : Application.ActivityLifecycleCallbacks {
  @Volatile private var resumedActivity: Activity? = null

  @Volatile private var registered = false

  /**
   * Registration with the application happens once, however often this is called.
   */
  fun registerCallbacks(application: Application, activity: Activity?) {
    if (!registered) {
      registered = true
      application.registerActivityLifecycleCallbacks(this)
    }
    // Lifecycle callbacks do not fire again for an activity that already exists, so a passed-in
    // activity is treated as resumed and handled at once, but only while no resumed activity is
    // known.
    if (activity != null && resumedActivity == null) {
      resumedActivity = activity
      attachLayoutListener(activity)
      applyToBottomTabs(activity)
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    attachLayoutListener(activity)
    applyToBottomTabs(activity)
  }

  override fun onActivityStarted(activity: Activity) {
    attachLayoutListener(activity)
    applyToBottomTabs(activity)
  }

  override fun onActivityResumed(activity: Activity) {
    resumedActivity = activity
    attachLayoutListener(activity)
    applyToBottomTabs(activity)
  }

  /**
   * Cleared only when the paused activity is the recorded one, so a late pause from an older
   * activity cannot wipe a newer one.
   */
  override fun onActivityPaused(activity: Activity) {
    if (resumedActivity === activity) {
      resumedActivity = null
    }
  }

  override fun onActivityStopped(activity: Activity) {}

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  override fun onActivityDestroyed(activity: Activity) {
    // Clear the listener marker on the destroyed activity's decor view
    activity.window?.decorView?.setTag(LAYOUT_LISTENER_ATTACHED, null)
  }

  private fun attachLayoutListener(activity: Activity) {
    if (activity !is NavigationActivity) return
    val decorView = activity.window?.decorView as? ViewGroup ?: return
    // The tag makes this idempotent: each create, start and resume calls here, but a window gets
    // one listener.
    if (decorView.getTag(LAYOUT_LISTENER_ATTACHED) == true) return
    decorView.setTag(LAYOUT_LISTENER_ATTACHED, true)
    decorView.viewTreeObserver.addOnGlobalLayoutListener(
      object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          applyToBottomTabs(activity)
        }
      })
  }

  private fun applyToBottomTabs(activity: Activity) {
    if (activity !is NavigationActivity) return

    val decorView = activity.window?.decorView as? ViewGroup ?: return

    // Rows are hosted in the content frame, or in the decor view if there is none.
    val overlayGroup: ViewGroup =
      decorView.findViewById<View>(android.R.id.content) as? ViewGroup ?: decorView

    forEachBottomTabs(decorView, OverlayTabsAction(overlayGroup, activity))
  }

  /**
   * Depth-first search that stops at a BottomTabs and does not look inside it, so nested tab bars
   * are not visited.
   */
  private fun forEachBottomTabs(view: View, action: (BottomTabs) -> Unit) {
    when (view) {
      is BottomTabs -> {
        action(view)
        return
      }
      is ViewGroup -> {
        (0 until view.childCount).forEach { index ->
          forEachBottomTabs(view.getChildAt(index), action)
        }
      }
    }
  }

  /**
   * Positions the row in group coordinates so that its bottom edge lines up with the tab bar's
   * bottom. Nothing happens while the tab bar has zero height, because it has not been laid out
   * yet.
   */
  fun placeRow(
    row: BottomTabsCustomRow,
    tabs: BottomTabs,
    group: ViewGroup,
    activity: Activity,
  ) {
    var hasSystemGestureInset = false
    for (v in listOf<View>(tabs, group)) {
      val insets = v.rootWindowInsets
      if (insets != null) {
        hasSystemGestureInset =
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0
          } else {
            @Suppress("DEPRECATION") insets.systemWindowInsetBottom > 0
          }
        if (hasSystemGestureInset) break
      }
    }

    val placement =
      tabs.height.takeIf { it > 0 }?.let { tabsHeight ->
        val defaultSide = row.dpToPx(row.options.sideMargin ?: 16f).toInt()
        val defaultBottom = row.dpToPx(row.options.bottomOffset ?: 0f).toInt()

        val location = IntArray(2)
        tabs.getLocationOnScreen(location)
        val tabsScreenX = location[0]
        val tabsScreenY = location[1]
        val overlayLoc = IntArray(2)
        group.getLocationOnScreen(overlayLoc)
        val framePaddingLeft = overlayLoc[0]
        val framePaddingTop = overlayLoc[1]
        // Converting both screen positions to a difference gives the tab bar's left edge inside
        // group. For example, tabs at screen x 0 and group at 0 give rawLeft 0, and a width of
        // 1080 gives rightEdge 1080.
        val rawLeft = tabsScreenX - framePaddingLeft
        val rightEdge = tabs.width + rawLeft

        // With edge-to-edge enforced on API 35+, tabs ending at the decor view's bottom
        // (within 4dp) mean the layout is edge-to-edge.
        val anchorMode =
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val optOutValue = TypedValue()
            // Enforcement counts as on only when the theme attribute resolves to a boolean whose
            // value is false. If it is missing or true, the native-bar mode is used.
            val edgeToEdgeEnforced =
              activity.theme.resolveAttribute(
                android.R.attr.windowOptOutEdgeToEdgeEnforcement,
                optOutValue,
                true,
              ) &&
                optOutValue.type == TypedValue.TYPE_INT_BOOLEAN &&
                optOutValue.data == 0
            if (!edgeToEdgeEnforced) {
              BottomTabsCustomRowLayout.AnchorMode.NATIVE_BAR_ABOVE_SYSTEM_BARS
            } else {
              val decorView = activity.window?.decorView
              if (decorView == null) {
                BottomTabsCustomRowLayout.AnchorMode.NATIVE_BAR_ABOVE_SYSTEM_BARS
              } else {
                val contentBottom =
                  TypedValue.applyDimension(
                      TypedValue.COMPLEX_UNIT_DIP,
                      4f,
                      activity.resources.displayMetrics,
                    )
                    .toInt()
                val tabsScreenLocation = IntArray(2)
                tabs.getLocationOnScreen(tabsScreenLocation)
                val tabsScreenBottom = tabsScreenLocation[1] + tabs.height
                val decorLocation = IntArray(2)
                decorView.getLocationOnScreen(decorLocation)
                val decorScreenBottom = decorLocation[1] + decorView.height
                // The 4dp tolerance absorbs rounding between the two screen positions.
                if (abs(tabsScreenBottom - decorScreenBottom) <= contentBottom) {
                  BottomTabsCustomRowLayout.AnchorMode.EDGE_TO_EDGE
                } else {
                  BottomTabsCustomRowLayout.AnchorMode.NATIVE_BAR_ABOVE_SYSTEM_BARS
                }
              }
            }
          } else {
            BottomTabsCustomRowLayout.AnchorMode.NATIVE_BAR_ABOVE_SYSTEM_BARS
          }

        val side = rawLeft + defaultSide
        // An explicit height is capped by the tab bar height (at least 52dp); otherwise
        // the row gets 18dp plus the tab bar's extra height over the baseline.
        val rowHeight =
          row.options.height?.let {
            // Example: if dpToPx(18f) gives 45, a 150px tab bar with a 120px baseline makes the
            // row 45 + 30 = 75px tall.
            min(row.dpToPx(it).toInt(), tabsHeight.coerceAtLeast(row.dpToPx(52f).toInt()))
          } ?: (tabsHeight - row.baselineHeightPx).coerceAtLeast(0).let { row.dpToPx(18f) + it }.toInt()
        val height = rowHeight + defaultBottom
        // The row's bottom edge sits at the tab bar's bottom, and its height already includes
        // defaultBottom, so that offset is counted once.
        val top = tabsScreenY - framePaddingTop + tabs.height - height
        // The side margin is taken off both edges. With the numbers above and defaultSide 40, side
        // is 40 and width is 1080 - 40 - 40 = 1000.
        val width = rightEdge - defaultSide - side

        Placement(anchorMode, 0, side, top, width, height)
      } ?: return

    placement.apply {
      val newTag = LastPlacement(left, top, width, height, rowSafeBottomInsetPx)
      // Setting layoutParams requests a layout, which fires the global layout listener and comes
      // back here. Returning on an unchanged placement stops that from looping.
      if (row.getTag(PLACEMENT_TAG) == newTag) return
      row.setTag(PLACEMENT_TAG, newTag)
      row.setSafeBottomInsetPx(rowSafeBottomInsetPx)
      val params =
        row.layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(width, height)
      params.width = width
      params.height = height
      params.leftMargin = left
      params.topMargin = top
      row.layoutParams = params
      // Keeps the row drawn above siblings added after it, such as the tab bar.
      row.bringToFront()
    }
  }

  private const val PLACEMENT_TAG = 895480600
  private const val LAYOUT_LISTENER_ATTACHED = -346137214

  /**
   * Data-class equality compares all five values, which is what the early return above relies on.
   */
  private data class LastPlacement(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
    val safeBottomInsetPx: Int,
  )
}
