/*
 * Syncs an AcceptTextButton with the active tool panel. The button is shown only when the panel is
 * acceptable and is hidden with GONE otherwise.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public final class AcceptTextButtonUpdater implements StateChecker.StateCallback {

    @Override
    public void onResult(StateEventListener stateHandler, Object object) {
        AcceptTextButton acceptButton = (AcceptTextButton) object;
        UiStateMenu stateMenu = acceptButton.menuState;
        AbstractToolPanel panel = stateMenu != null ? stateMenu.getActivePanel() : null;
        // Skips all updates when the button is detached, when no panel is active, or when the
        // active panel is not attached.
        if (panel != null && panel.isAttached()) {
            acceptButton.setVisibility(panel.isAcceptable() ? View.VISIBLE : View.GONE);
            if (acceptButton.menuState.getToolId().equals(acceptButton.menuState.getActiveToolData().getId())) {
                acceptButton.setText(0);
            } else {
                acceptButton.setText(0);
            }
        }
    }
}
