/*
 * Kind 0 marks a RoxSharpnessOperation dirty only when ColorAdjustmentSettings.SHARPNESS is
 * enabled, which lets it act as the init call in RoxSharpnessCalls. Kind 1 passes the current
 * HistoryState to a StickerOptionToolPanel. Other kinds schedule the CancelButton updater with the
 * value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButtonCalls;

public final class RoxSharpnessAction implements StateCall {
    public final int kind;

    public RoxSharpnessAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxSharpnessOperation operation = (RoxSharpnessOperation) caller;
                // Without this check, every init would flag the operation dirty, even while the
                // sharpness flag is off.
                if (observer.isEnabled("ColorAdjustmentSettings.SHARPNESS")) {
                    operation.flagAsDirty();
                }
                break;
            case 1:
                ((StickerOptionToolPanel)caller).updateHistoryToggles(
                        observer.getStateByClass(HistoryState.class)
                );
                break;
            default:
                observer.scheduleEvent(30, (CancelButton) caller, CancelButtonCalls.updater);
        }

    }
}
