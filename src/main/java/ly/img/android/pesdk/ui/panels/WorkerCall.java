/*
 * State callback that casts its target to TextDesignOptionToolPanel, so any other target throws
 * ClassCastException. It sets the visibility of the panel's quick option row by comparing the
 * panel with UiStateMenu's active panel.
 */
package ly.img.android.pesdk.ui.panels;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Config call of the {@link TextDesignOptionToolPanel} (ModelCallRegistry.workerCall), scheduled when the tool stack
 * changes: the quick option row is shown only while the panel is the active one, so a tool pushed over it (colour,
 * layout, duration) does not show the row beneath. INVISIBLE keeps the row's space.
 */
public final class WorkerCall implements StateChecker.StateCallback {
  @Override
  public void onResult(StateEventListener stateEventListener, Object target) {
    TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel) target;
    View quickOptionView = panel.getQuickOptionView();
    // A null row is skipped, and nothing is changed.
    if (quickOptionView != null) {
      UiStateMenu uiStateMenu = stateEventListener.getStateByClass(UiStateMenu.class);
      // Compared by identity: while another tool is pushed on top, the active panel differs and
      // the row becomes INVISIBLE.
      quickOptionView.setVisibility(uiStateMenu.getActivePanel() == panel ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
