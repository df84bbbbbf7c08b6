/*
 * Callback that RoxVideoExportDoneDirtyAction schedules. It acts only when the operation has video
 * and the editor is not restoring; it then clears forceRefresh, enables playback, sets the
 * presentation time to 0 and flags the operation dirty.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.StateChecker.StateCallback;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class RoxVideoResetAction implements StateCallback {

    @Override
    public void onResult(StateEventListener observer, Object caller) {

        RoxVideoCompositionOperation op = (RoxVideoCompositionOperation) caller;

        if (op.hasVideo && !op.getEditorShowState().isRestoring()) {

            op.forceRefresh = false;
            op.getVideoState().setPlaybackEnabled(true);
            op.getVideoState().setPresentationTime(0L);
            // Flagged dirty last, after playback and time are set, so both values are already in
            // place when the operation is marked dirty.
            op.flagAsDirty();
        }
    }
}
