/*
 * Dispatches one state event to a caller whose expected type depends on kind. Kind 0 drives a
 * RoxLoadOperation, kind 1 refreshes a MenuToolPanel, and any other value schedules the
 * AcceptTextButton updater. The caller must match the kind, or the cast throws ClassCastException.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButtonStateCalls;

public final class RoxLoadAction implements StateCall {
    public final int kind;

    public RoxLoadAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxLoadOperation operation = (RoxLoadOperation) caller;
                // With isInit true the operation is only cast, not loaded, so loadSource runs only
                // for a real event.
                if (!isInit) {
                    operation.loadSource();
                }
                break;
            case 1:
                ((MenuToolPanel) caller).refreshItems();
                break;
            default:
                // Hands the button and its updater to scheduleEvent with the value 30 instead of
                // updating the button here.
                observer.scheduleEvent(30, (AcceptTextButton) caller, AcceptTextButtonStateCalls.updater);
        }

    }
}
