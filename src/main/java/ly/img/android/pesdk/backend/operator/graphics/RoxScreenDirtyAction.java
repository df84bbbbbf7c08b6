/*
 * Kind 0 marks a RoxScreenOperation dirty with no flag check, and kind 1 refreshes a
 * MenuToolPanel's items. Any other kind schedules the AcceptTextButton updater through the
 * listener with the value 30. The caller's runtime type must fit the kind.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButtonStateCalls;

public final class RoxScreenDirtyAction implements StateCall {
    public final int kind;

    public RoxScreenDirtyAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                ((RoxScreenOperation) caller).flagAsDirty();
                break;
            case 1:
                ((MenuToolPanel) caller).refreshItems();
                break;
            default:
                observer.scheduleEvent(30, (AcceptTextButton) caller, AcceptTextButtonStateCalls.updater);
        }

    }
}
