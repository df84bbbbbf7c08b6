/*
 * Picks the caller type by kind. Kind 0 casts to RoxLayerCombineOperation and flags it dirty. Any
 * other value casts to AcceptButton and hands it with AcceptButtonStateCalls.updater to
 * observer.scheduleEvent instead of updating it directly. The wrong type for the kind throws
 * ClassCastException.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonStateCalls;

/**
 * Kind 0 marks the layer combine operation dirty (a history entry was created); any other kind
 * updates an AcceptButton after a tool was entered.
 */
public final class MenuToolPanelObserver implements StateCall {
    public final int kind;

    public MenuToolPanelObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        switch (kind) {
            case 0:
                ((RoxLayerCombineOperation) caller).flagAsDirty();
                // Stops kind 0 from falling into the AcceptButton cast below.
                break;
            default:
                // The accept button's icon and visibility follow the tool that is now on top.
                observer.scheduleEvent(30, (AcceptButton) caller, AcceptButtonStateCalls.updater);
        }
    }
}
