/*
 * RecyclerView base that supplies a StateHandler and stays registered with it only while attached
 * to a window.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider

/**
 * Base RecyclerView that implements StateHandlerProvider
 * @see StateHandlerProvider
 */
open class ImgLyUiRecyclerView @JvmOverloads constructor(
  context: Context?,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
) : RecyclerView(context!!, attrs, 0), StateHandlerProvider {
  protected var uiDensity = resources.displayMetrics.density
  /**
   * Edit-mode previews get a standalone handler with default settings; otherwise it is looked up
   * from the context, which must be non-null because of the !! assertions.
   */
  private val handler: StateHandler = if (isInEditMode) {
    StateHandler(context!!, PhotoEditorSettingsList())
  } else {
    StateHandler.findInViewContext(context!!)
  }

  override fun getStateHandler(): StateHandler = handler

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    handler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    handler.unregister(this)
  }

}
