/*
 * Handles a change to the video list. Kind 0 updates audio playback with true; when the operation
 * has video and is not saving, it also sets the seek time to 0 and clears the seek request flag.
 * Kind 1 updates the background removal option of a StickerOptionToolPanel. Other kinds schedule
 * the CancelTextButton updater with the value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButtonCalls;

public final class RoxVideoListChangedAction implements StateCall {
    public final int kind;

    public RoxVideoListChangedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) caller;
                op.updateAudioPlayback(true);
                // Skipped while saving or when there is no video, so seekTime keeps its value in
                // those cases. The audio update above runs either way.
                if (op.hasVideo && !op.getEditorSaveState().isSaving()) {
                    // reset the seek position without requesting a seek
                    VideoState videoState = op.getVideoState();
                    videoState.seekTime.set(0L);
                    videoState.setFlag("VideoState.REQUEST_SEEK", false);
                }
                break;
            case 1:
                ((StickerOptionToolPanel) caller).updateBackgroundRemovalOption();
                break;
            default:
                observer.scheduleEvent(30, (CancelTextButton) caller, CancelTextButtonCalls.updater);
        }

    }
}
