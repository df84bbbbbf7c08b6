package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.model.state.UiStateMenu

class u : ly.img.android.pesdk.backend.model.e.a {
  override fun a(stateEventListener: ly.img.android.pesdk.backend.model.state.manager.a, e: Any) {
    val panel: AbstractToolPanel = e as TextDesignOptionToolPanel
    val uiStateMenu = stateEventListener.c(UiStateMenu::class.java)
    // Local state is saved only when the menu's current tool is this panel's class.
    if (uiStateMenu.t().a == panel.javaClass) {
      panel.saveLocalState()
    }
  }
}
