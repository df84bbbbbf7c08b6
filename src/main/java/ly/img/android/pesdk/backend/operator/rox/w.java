/*
 * Handles a state event for an owner chosen by type. 0 flags a RoxLayerCombineOperation dirty, 1
 * refreshes a MenuToolPanel's items, and other values schedule the AcceptButton updater with 30 as
 * the first argument.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxLayerCombineOperation;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class w implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int a;

    public w(int type) {
        this.a = type;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler, Object owner, boolean eventFired) {
        switch (a) {
            case 0: {
                final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
                operation.flagAsDirty();
                break;
            }
            case 1: {
                final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
                // Unlike v, there is no event check and no main-thread posting here, so
                // refreshItems runs at once on whichever thread calls invoke.
                menuToolPanel.refreshItems();
                break;
            }
            default: {
                final AcceptButton button = (AcceptButton) owner;
                stateHandler.scheduleEvent(30, button, ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonStateCalls.updater);
            }
        }
    }
}
