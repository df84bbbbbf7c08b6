/*
 * Serves as the init call of RoxVideoCalls. Kind 0 resets the parts of a
 * RoxVideoCompositionOperation only when LoadSettings.SOURCE is enabled, and kind 1 updates the
 * color options of a StickerOptionToolPanel. Other kinds schedule the CancelTextButton updater
 * with the value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButtonCalls;

public final class RoxVideoSourceAction implements StateCall {
    public final int kind;

    public RoxVideoSourceAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) caller;
                // When the source flag is not enabled, the existing parts are kept.
                if (observer.isEnabled("LoadSettings.SOURCE")) {
                    op.resetParts();
                }
                break;
            case 1:
                ((StickerOptionToolPanel) caller).updateColorOptions();
                break;
            default:
                observer.scheduleEvent(30, (CancelTextButton) caller, CancelTextButtonCalls.updater);
        }

    }
}
