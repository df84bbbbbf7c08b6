/*
 * Mode 0 calls flagAsDirty on a RoxLayerCombineOperation, and mode 1 calls refreshItems on a
 * MenuToolPanel, both on every invocation. Any other mode schedules the AcceptButton's updater
 * call through the listener instead of updating the button here.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxLayerCombineOperation;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

public final class u implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    /**
     * 0 and 1 are separate branches, and every other value, for example 2, is treated as the
     * button case.
     */
    public u(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxLayerCombineOperation operation = (RoxLayerCombineOperation) object;
                operation.flagAsDirty();
                break;

            case 1:
                MenuToolPanel panel = (MenuToolPanel) object;
                panel.refreshItems();
                break;

            default:
                AcceptButton button= (AcceptButton) object;
                // The button is passed as the scheduled call's target, with 30 forwarded as given.
                stateEventListener.scheduleEvent(30, (AcceptButton)button, ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonStateCalls.updater);
                break;
        }
    }
}
