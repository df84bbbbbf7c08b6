package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.model.state.UiStateMenu

class u : ly.img.android.pesdk.backend.model.StateChecker.StateCallback {
  override fun onResult(stateEventListener: ly.img.android.pesdk.backend.model.state.manager.StateEventListener?, e: Any) {
    val panel: AbstractToolPanel = e as TextDesignOptionToolPanel
    val uiStateMenu = stateEventListener!!.getStateByClass(UiStateMenu::class.java)
    // Local state is saved only when the menu's current tool is this panel's class.
    if (uiStateMenu.activeToolData.panelClass == panel.javaClass) {
      panel.saveLocalState()
    }
  }
}
