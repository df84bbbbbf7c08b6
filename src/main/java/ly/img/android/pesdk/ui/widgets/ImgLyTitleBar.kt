/*
 * A title bar that inflates its layout with the styled inflater and shows a title looked up from
 * state. d, and e, which only calls d, read the active tool id from UiStateMenu. They then find
 * the matching entry in UiConfigMainMenu's tool list and show its name, or no text when nothing
 * matches.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.alrolio.android.R
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * Title bar of the editor: shows the name of the tool on top of the menu stack (the configured
 * tool item's name), nothing on the main menu.
 */
open class ImgLyTitleBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ImgLyUIRelativeContainer(context, attrs, 0) {

  private val titleView: TextView?

  init {
    ImgLyActivity.createStyledInflater(context, 0).inflate(R.layout.imgly_widget_title_bar, this)
    titleView = findViewById(R.id.titleText)
  }

  private fun activeToolTitle(): CharSequence? {
    val menuState = stateHandler.getStateModel(UiStateMenu::class.java)
    val toolId = menuState.activeToolData.id
    // When no entry is found, the ?. chain yields null, and the title becomes empty.
    return stateHandler.getStateModel(UiConfigMainMenu::class.java).toolList.findById(toolId)?.getName()
  }

  /**
   * Shows the title of the tool just entered or returned to.
   */
  fun d() {
    // Does nothing if the layout has no R.id.titleText view.
    titleView?.text = activeToolTitle()
  }

  /**
   * Sets the title back to the one of the tool now on top, after a tool was left with its changes reverted.
   */
  fun e() = d()
}
