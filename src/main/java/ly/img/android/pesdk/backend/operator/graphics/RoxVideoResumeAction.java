/*
 * Handles the editor resuming. Kind 0 acts only when the operation has video and is not saving: it
 * re-attaches the current part's matching video, reinitialises the part from that video's source
 * when a match exists, and updates audio playback with false. Kind 1 refreshes a
 * StickerOptionToolPanel and animates its seek bar, but only if its option list is set. Other
 * kinds schedule the CancelTextButton updater with the value 30.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.MediaTimeline;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelTextButtonCalls;

public final class RoxVideoResumeAction implements StateCall {
    public final int kind;

    public RoxVideoResumeAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) caller;
                if (op.hasVideo && !op.getEditorSaveState().isSaving()) {

                    // re-attach the matching video to the current part
                    RoxVideoCompositionOperation.VideoPartTexture part = op.getCurrentVideoPart();
                    MediaTimeline matchingVideo = op.getCurrentVideoPart().getMatchingVideo();
                    // setVideo runs even when matchingVideo is null, so the part then holds null;
                    // only the init step below is skipped.
                    part.setVideo(matchingVideo);

                    if (matchingVideo != null) {
                        // init reads the video source from the matched timeline, so the match must
                        // not be null.
                        part.init(matchingVideo.getVideoSource());
                    }

                    // Audio is updated after the part is set up and inside the same guard, so
                    // nothing here runs while saving.
                    op.updateAudioPlayback(false);
                }
                break;
            case 1:
                StickerOptionToolPanel panel = ((StickerOptionToolPanel) caller);
                // With a null optionList, neither the refresh nor the seek bar animation runs.
                if (panel.optionList != null) {
                    panel.refresh();
                    panel.animateSeekBar();
                }
                break;
            default:
                observer.scheduleEvent(30, (CancelTextButton) caller, CancelTextButtonCalls.updater);
        }

    }
}
