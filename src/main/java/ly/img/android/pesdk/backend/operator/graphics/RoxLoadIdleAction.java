/*
 * Uses the same kind dispatch as RoxLoadAction, except that kind 0 only casts the caller to
 * RoxLoadOperation and calls nothing on it, whether or not isInit is set. Kind 1 refreshes a
 * MenuToolPanel, and other kinds schedule the AcceptTextButton updater with the value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButtonStateCalls;

public final class RoxLoadIdleAction implements StateCall {
    public final int kind;

    public RoxLoadIdleAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxLoadOperation operation = (RoxLoadOperation) caller;
                break;
            case 1:
                ((MenuToolPanel) caller).refreshItems();
                break;
            default:
                // The cast throws unless the caller is an AcceptTextButton.
                observer.scheduleEvent(30, (AcceptTextButton) caller, AcceptTextButtonStateCalls.updater);
        }

    }
}
