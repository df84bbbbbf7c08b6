/*
 * Kind 0 updates audio playback with false on a RoxVideoCompositionOperation, and kind 1 refreshes
 * the color options of a StickerOptionToolPanel. Other kinds treat the caller as a
 * CancelTextButton. That last branch posts a CancelTextButtonUpdateTask to the main thread, but
 * only when a tool is entered, left, or left with revert.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButtonUpdateTask;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class RoxVideoExportDoneAction implements StateCall {
    public final int kind;

    public RoxVideoExportDoneAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                ((RoxVideoCompositionOperation) caller).updateAudioPlayback(false);
                break;
            case 1:
                ((StickerOptionToolPanel) caller).updateColorOptions();
                break;
            default:
                CancelTextButton button = ((CancelTextButton) caller);

                if (observer.isEnabled("UiStateMenu.ENTER_TOOL")
                        || observer.isEnabled("UiStateMenu.LEAVE_TOOL")
                        || observer.isEnabled("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
                    // Runs through ThreadUtils on the main thread, so the button is touched there
                    // and not on the thread that invoked this call.
                    ThreadUtils.runOnMainThread(new CancelTextButtonUpdateTask(observer, button));
                }
        }

    }
}
