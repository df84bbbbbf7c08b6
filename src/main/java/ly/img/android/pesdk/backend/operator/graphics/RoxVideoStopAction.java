/*
 * Kind 0 updates audio playback with false on a RoxVideoCompositionOperation, the same step taken
 * on video start, and kind 1 refreshes background removal on a StickerOptionToolPanel. Other kinds
 * take a CancelButton and post a CancelButtonUpdateTask to the main thread. They do so only while
 * one of the three tool menu flags is enabled.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButtonUpdateTask;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class RoxVideoStopAction implements StateCall {
    public final int kind;

    public RoxVideoStopAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                ((RoxVideoCompositionOperation) caller).updateAudioPlayback(false);
                break;
            case 1:
                ((StickerOptionToolPanel) caller).refreshBackgroundRemoval();
                break;
            default:
                CancelButton button = ((CancelButton) caller);

                if (observer.isEnabled("UiStateMenu.ENTER_TOOL")
                        || observer.isEnabled("UiStateMenu.LEAVE_TOOL")
                        || observer.isEnabled("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
                    // Posted rather than run inline, so the update happens on the main thread
                    // whichever thread invoked this call.
                    ThreadUtils.runOnMainThread(new CancelButtonUpdateTask(observer, button));
                }
        }

    }
}
