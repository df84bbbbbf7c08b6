/*
 * Callback that shows the MenuToolPanel's view only while UiStateMenu reports that panel as
 * active; otherwise it hides the view with INVISIBLE, which keeps its layout space.
 */
package ly.img.android.pesdk.ui.panels;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public final class MenuToolVisibilityCall implements StateChecker.StateCallback {
    @Override
    public void onResult(StateEventListener eventListener, Object object) {
        MenuToolPanel panel = (MenuToolPanel) object;
        UiStateMenu uiState = eventListener.getStateByClass(UiStateMenu.class);
        if (panel.getPanelView() != null) {
            // The panels are compared by reference, so any other panel instance counts as
            // inactive.
            panel.getPanelView().setVisibility(uiState.getActivePanel() == panel ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
