/*
 * Shows a scrollable row of items in a horizontal linear layout, meant to be used with a
 * DataSourceListAdapter. Scroll requests go through scrollToEntity, which picks a smooth scroll,
 * an instant jump or no scroll depending on what is laid out. If nothing has been laid out yet, it
 * parks the request in the custom layout manager's pendingScroll, and onLayoutCompleted replays
 * it. Fling speed is scaled down by velocityMultiplier. Touches are refused when they use several
 * pointers or when their time matches the shared ignoredEventTime. From Android Q on, the system
 * gesture edges are excluded so edge swipes reach the list.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUiRecyclerView
import ly.img.android.pesdk.ui.StyleableAttributes
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.animators.ListItemAnimator
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import kotlin.math.min

/**
 * A RecyclerView that lays out its items horizontally.
 *
 * @see ImgLyUiRecyclerView
 */
open class HorizontalListView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : ImgLyUiRecyclerView(context, attrs, 0) {
  @Suppress("DEPRECATION")
  @Deprecated("Use HorizontalListView only with DataSourceListAdapter.")
  override fun setAdapter(adapter: Adapter<*>?) {
    super.setAdapter(adapter)
  }

  open fun setAdapter(adapter: DataSourceListAdapter?) {
    super.setAdapter(adapter)
  }

  /**
   * Two rectangles, one for the left gesture edge and one for the right, reused by every onLayout
   * call.
   */
  private val gestureExclusionRects = listOf(Rect(), Rect())

  @Suppress("RedundantOverride")
  final override fun setLayoutManager(layout: LayoutManager?) {
    super.setLayoutManager(layout)
  }

  val linearLayoutManager: LinearLayoutManager

  init {
    @Suppress("LeakingThis")
    super.setAdapter(EmptyAdapter())

    // Reads the first attribute of secondaryAttrIds as the animated flag; without attributes
    // animation stays off.
    val animated = if (attrs == null) false else
      context.theme.obtainStyledAttributes(attrs, StyleableAttributes.secondaryAttrIds, 0, 0)
        .getBoolean(0, false)

    // The manager is built vertical and then switched to horizontal; the stored field and the
    // installed layout manager are the same object, which scrollToEntity relies on.
    val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL)
    linearLayoutManager.orientation = RecyclerView.HORIZONTAL
    linearLayoutManager.isItemPrefetchEnabled = true
    linearLayoutManager.initialPrefetchItemCount = 0
    this.linearLayoutManager = linearLayoutManager
    layoutManager = linearLayoutManager
    setAnimated(animated)
  }

  /**
   * Multiplier applied to the horizontal fling velocity.
   */
  var velocityMultiplier = 0.5

  /**
   * Only the horizontal speed is scaled and then truncated: 3000 px/s with the default 0.5 becomes
   * 1500, and 3 becomes 1.
   */
  final override fun fling(velocityX: Int, velocityY: Int): Boolean {
    return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
  }

  /**
   * Always uses the non-centering scroller with fixed timing.
   */
  final override fun smoothScrollToPosition(position: Int) {
    this.smoothScrollTo(position, false)
  }

  @JvmOverloads
  fun scrollToItem(abstractItem: AbstractItem) {
    scrollToEntity(abstractItem)
  }

  @JvmOverloads
  fun scrollToEntity(entity: AbstractItem) {
    val adapt = adapter
    if (adapt is DataSourceListAdapter) {
      val layoutManager = linearLayoutManager
      // A negative first visible position means no item is laid out yet, so the request is
      // deferred below.
      if (layoutManager.findFirstVisibleItemPosition() >= 0) {
        // The target is the item after the entity, clamped to the last index. With 10 items, an
        // entity at 4 targets 5 and one at 9 stays 9. An entity not in the source gives indexOf
        // -1, which targets 0.
        val targetIndex = adapt.dataSource.indexOf(entity)
        if (childCount > 0) {
          smoothScrollTo(min(targetIndex + 1, adapt.itemCount - 1), false)
        } else {
          val index = min(targetIndex + 1, adapt.itemCount - 1)

          val first = layoutManager.findFirstCompletelyVisibleItemPosition()

          val last = layoutManager.findLastCompletelyVisibleItemPosition()
          // Jumps only when the target is not already fully visible, which avoids resetting the
          // scroll state.
          if (first <= index && index <= last) {
            // The item is visible no need to scroll
          } else {
            layoutManager.scrollToPositionWithOffset(index, 0) // Resets SavedState
          }
        }
      } else {
        // Only the latest deferred request is kept; a newer call replaces an older one.
        layoutManager.pendingScroll = HorizontalListItemPair(this, entity)
      }
    }
  }


  fun smoothScrollTo(index: Int, center: Boolean) {
    val linearSmoothScroller = if (center) CenterSmoothScroller(context)
    else ScrollTimeSmoothScroller(context)

    linearSmoothScroller.targetPosition = index

    layoutManager?.startSmoothScroll(linearSmoothScroller)
  }

  open class ScrollTimeSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * Each call returns 60 ms whatever the distance, and 5 ms below one pixel, so a scroll does
     * not slow down over long distances.
     */
    final override fun calculateTimeForScrolling(dx: Int): Int {
      return if (dx < 1) 5 else 60
    }
  }

  class CenterSmoothScroller(context: Context) : ScrollTimeSmoothScroller(context) {
    final override fun calculateDtToFit(
      viewStart: Int,
      viewEnd: Int,
      boxStart: Int,
      boxEnd: Int,
      snapPreference: Int
    ): Int {
      // Moves the view so that its middle meets the box's middle and ignores snapPreference. A
      // view at 100..200 in a box at 0..400 gives 200 − 150 = 50.
      val viewCenter = viewStart + (viewEnd - viewStart) / 2
      val boxCenter = boxStart + (boxEnd - boxStart) / 2
      return boxCenter - viewCenter
    }
  }

  class LinearLayoutManager(context: Context, orientation: Int) : androidx.recyclerview.widget.LinearLayoutManager(context, orientation, false) {
    var pendingScroll: HorizontalListItemPair? = null
    final override fun onLayoutCompleted(state: RecyclerView.State) {
      super.onLayoutCompleted(state)
      // Runs once a layout has finished, when scrollToEntity can find laid-out positions.
      pendingScroll?.run {
        listView.scrollToEntity(this.item)
        listView.linearLayoutManager.pendingScroll = null
      }
    }
  }

  final override fun onDetachedFromWindow() {
    // Swapping in the placeholder before detaching releases the real adapter's views.
    super.setAdapter(EmptyAdapter())
    super.onDetachedFromWindow()
  }

  final override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    super.onLayout(changed, l, t, r, b)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // The exclusion rects cover full-height strips as wide as the left and right system gesture
      // insets.
      val insets = rootView.rootWindowInsets.systemGestureInsets
      gestureExclusionRects[0].set(0, 0, insets.left, height)
      gestureExclusionRects[1].set(width - insets.right, 0, width, height)
      systemGestureExclusionRects = gestureExclusionRects
    }
  }

  /**
   * ignoredEventTime is shared by all instances; its start value of -1 matches no event time.
   */
  @SuppressLint("ClickableViewAccessibility")
  final override fun onTouchEvent(e: MotionEvent): Boolean {
    // Abort on ignored events
    return if (ignoredEventTime == e.eventTime) false else {
      // Do not touch in pinch mode
      if (e.pointerCount != 1) false else super.onTouchEvent(e)
    }
  }

  /**
   * Change the animation state of this view.
   *
   * @param animated Animated
   */
  fun setAnimated(animated: Boolean) {
    if (animated) {
      itemAnimator = ListItemAnimator().apply {
        addDuration = 300
        // A change duration of 0 makes item updates swap instantly, while adds, moves and removes
        // animate.
        changeDuration = 0
        moveDuration = 300
        removeDuration = 300
      }
    } else {
      itemAnimator = null
    }
  }

  companion object {
    @JvmField
    var ignoredEventTime: Long = -1

    const val DEFAULT_STATE = 0

  }

}
