/*
 * Kind 0 updates audio playback with false on a RoxVideoCompositionOperation and is mapped to
 * VideoState.VIDEO_START. Kind 1 hands the current HistoryState to a StickerOptionToolPanel and
 * then animates its seek bar. Other kinds schedule the CancelButton updater with the value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButtonCalls;

public final class RoxVideoStartAction implements StateCall {
    public final int kind;

    public RoxVideoStartAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                ((RoxVideoCompositionOperation) caller).updateAudioPlayback(false);
                break;
            case 1:
                StickerOptionToolPanel panel = ((StickerOptionToolPanel) caller);
                // The history toggles are updated before the seek bar animation starts.
                panel.updateHistoryToggles(observer.getStateByClass(HistoryState.class));
                panel.animateSeekBar();
                break;
            default:
                observer.scheduleEvent(30, (CancelButton) caller, CancelButtonCalls.updater);
        }

    }
}
