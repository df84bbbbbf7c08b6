/*
 * Hides a CancelButton with GONE only when the active panel is not cancelable and the current tool
 * is not the active tool; in every other case the button is shown.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public final class CancelButtonUpdater implements StateChecker.StateCallback {

    @Override
    public void onResult(final StateEventListener stateHandler, final Object object) {
        CancelButton view = (CancelButton) object;
        UiStateMenu stateMenu = view.menuState;
        AbstractToolPanel activePanel = stateMenu != null ? stateMenu.getActivePanel() : null;
        if (activePanel != null && activePanel.isAttached()) {
            // Example: a panel that is not cancelable stays visible inside the active tool,
            // because the tool check keeps hidden false.
            boolean hidden = !activePanel.isCancelable() && !view.menuState.getActiveToolData().getId().equals(view.menuState.getToolId());
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }

    }
}
