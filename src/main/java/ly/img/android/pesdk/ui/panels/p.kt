package ly.img.android.pesdk.ui.panels

import android.view.View
import ly.img.android.pesdk.ui.model.state.UiStateMenu

class p : ly.img.android.pesdk.backend.model.e.a {
  override fun a(stateEventListener: ly.img.android.pesdk.backend.model.state.manager.a, e: Any) {
    val panel = e as StickerOptionToolPanel
    val uiStateMenu = stateEventListener.c(UiStateMenu::class.java)
    // INVISIBLE rather than GONE keeps the view's layout space while this panel is not the menu's
    // current one.
    panel.e?.visibility = if (panel === uiStateMenu.v()) {
      View.VISIBLE
    } else {
      View.INVISIBLE
    }
  }
}
