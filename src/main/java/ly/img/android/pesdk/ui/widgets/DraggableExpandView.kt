/*
 * A FrameLayout that expand opens: it records the state, makes the view visible, and animates it
 * in. Only code inside the class can change isExpanded.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The sticker panel's drawer that holds the sticker grid above the category list. [expand] opens it to its full
 * height (after a category is chosen, or after a sticker was applied, so the grid is open for the next one).
 */
class DraggableExpandView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  var isExpanded = false
    private set

  fun expand() {
    isExpanded = true
    visibility = VISIBLE
    // Animates to no vertical offset and full opacity over 300 ms. isExpanded is already true when
    // the animation starts, not when it ends.
    animate().translationY(0f).alpha(1f).setDuration(300).start()
  }
}
