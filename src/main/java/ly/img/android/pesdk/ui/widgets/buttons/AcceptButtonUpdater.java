/*
 * Syncs an AcceptButton with the active tool panel. The button is visible only when the panel is
 * acceptable, and it shows the save icon inside the active tool and the confirm icon elsewhere.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public final class AcceptButtonUpdater implements StateChecker.StateCallback {

    @Override
    public void onResult(StateEventListener stateHandler, Object object) {
        AcceptButton acceptButton = (AcceptButton) object;
        UiStateMenu stateMenu = acceptButton.menuState;
        AbstractToolPanel panel = stateMenu != null ? stateMenu.getActivePanel() : null;
        // Nothing changes when the button is detached (menuState is null), when no panel is
        // active, or when the panel is not attached.
        if (panel != null && panel.isAttached()) {
            acceptButton.setVisibility(panel.isAcceptable() ? View.VISIBLE : View.GONE);
            if (acceptButton.menuState.getToolId().equals(acceptButton.menuState.getActiveToolData().getId())) {
                acceptButton.setImageSource(acceptButton.saveImage);
            } else {
                acceptButton.setImageSource(acceptButton.confirmImage);
            }
        }
    }
}
