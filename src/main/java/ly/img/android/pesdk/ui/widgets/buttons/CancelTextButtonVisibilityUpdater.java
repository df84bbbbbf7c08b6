/*
 * A state callback that shows or hides a CancelTextButton according to the active tool panel of
 * the button's menu state.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public final class CancelTextButtonVisibilityUpdater implements StateChecker.StateCallback {
    public CancelTextButtonVisibilityUpdater() {
    }

    @Override
    public void onResult(StateEventListener requester, Object context) {
        // The context must be a CancelTextButton; any other object makes this cast throw
        // ClassCastException.
        final CancelTextButton button = (CancelTextButton) context;

        AbstractToolPanel abstractToolPanel = null;
        if (button.menuState != null) {
            abstractToolPanel = button.menuState.getActivePanel();
        }

        // With no menu state, no active panel or a detached panel, visibility is left unchanged,
        // keeping whatever the button showed before.
        if (abstractToolPanel != null && abstractToolPanel.isAttached()) {
            // The button shows when the panel is cancelable, or when the active tool's id equals
            // the menu state's tool id; otherwise it is GONE rather than INVISIBLE, so it frees
            // its layout space.
            final boolean show = abstractToolPanel.isCancelable()
                    || button.menuState.getActiveToolData().getId().equals(button.menuState.getToolId());
            button.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
