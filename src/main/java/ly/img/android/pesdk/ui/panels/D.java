/*
 * Changes the view's visibility only, never the panel's position in the tool stack.
 */
package ly.img.android.pesdk.ui.panels;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Scheduled (30 ms) after the tool stack changed: the text option panel's view is shown only while the
 * panel is the active one; INVISIBLE keeps its layout space.
 */
public final class D implements StateChecker.StateCallback {

  @Override
  public final void onResult(StateEventListener stateEventListener, Object panel) {
    // The object passed in must be a TextOptionToolPanel, because the cast throws for any other
    // type.
    TextOptionToolPanel textOptionToolPanel = (TextOptionToolPanel) panel;
    UiStateMenu uiStateMenu = stateEventListener.getStateByClass(UiStateMenu.class);
    View view = textOptionToolPanel.getPanelView();
    // A panel that has no view yet, or no longer has one, is left untouched.
    if (view != null) {
      view.setVisibility(uiStateMenu.getActivePanel() == textOptionToolPanel ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
