/*
 * Kind 0 defers a reset of the video composition by scheduling RoxVideoCalls.resetAction on the
 * caller with the value 1000. Any other kind refreshes background removal on a
 * StickerOptionToolPanel.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;

public final class RoxVideoExportDoneDirtyAction implements StateCall {
    public final int kind;

    public RoxVideoExportDoneDirtyAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                // The reset itself runs later through the listener, not inside this call.
                observer.scheduleEvent(1000, (RoxVideoCompositionOperation) caller, RoxVideoCalls.resetAction);
                break;
            default:
                ((StickerOptionToolPanel) caller).refreshBackgroundRemoval();
        }

    }
}
