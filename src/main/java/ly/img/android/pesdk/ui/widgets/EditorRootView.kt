/*
 * A layout root that swallows every touch while disabled and otherwise behaves like its
 * superclass.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer

/**
 * Root of the editor layout. The progress calls disable it while an export or a loading runs;
 * a disabled root keeps every touch from its children.
 */
open class EditorRootView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ImgLyUIRelativeContainer(context, attrs, 0) {

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // While disabled, returns true, so the touch comes to this view instead of going to its
    // children.
    return !isEnabled || super.onInterceptTouchEvent(ev)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // While disabled, reports the touch as handled, so it does not travel further up the view
    // tree.
    return !isEnabled || super.onTouchEvent(event)
  }
}
