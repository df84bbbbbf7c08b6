/*
 * A state callback that makes the sticker option panel's view VISIBLE only while that panel is the
 * menu's active panel, and INVISIBLE otherwise.
 */
package ly.img.android.pesdk.ui.panels

import android.view.View
import ly.img.android.pesdk.ui.model.state.UiStateMenu

class p : ly.img.android.pesdk.backend.model.StateChecker.StateCallback {
  override fun onResult(stateEventListener: ly.img.android.pesdk.backend.model.state.manager.StateEventListener?, e: Any) {
    val panel = e as StickerOptionToolPanel
    val uiStateMenu = stateEventListener!!.getStateByClass(UiStateMenu::class.java)
    panel.panelView?.visibility = if (panel === uiStateMenu.activePanel) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }
}
