package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Scheduled (30 ms) after a layer touch ends: while the text option panel is the menu's current tool,
 * the moved text is saved as a local history state.
 */
public final class C implements StateChecker.StateCallback {

  @Override
  public final void onResult(StateEventListener stateEventListener, Object panel) {
    TextOptionToolPanel textOptionToolPanel = (TextOptionToolPanel) panel;
    UiStateMenu uiStateMenu = stateEventListener.getStateByClass(UiStateMenu.class);
    if (uiStateMenu.getActiveToolData().getPanelClass() == textOptionToolPanel.getClass()) {
      textOptionToolPanel.saveLocalState();
    }
  }
}
