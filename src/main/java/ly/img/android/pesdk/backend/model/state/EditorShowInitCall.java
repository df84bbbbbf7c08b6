/*
 * Callback that takes an EditorShowState as owner, wraps it in a CropRectApplyTask and passes that
 * task to ThreadUtils.Companion.e; StateRevertedCall schedules it through StateCallRegistry.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class EditorShowInitCall implements ly.img.android.pesdk.backend.model.StateChecker.StateCallback {
    @Override
    public final void onResult(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner) {
        EditorShowState editorShowState = (EditorShowState) owner;

        CropRectApplyTask task = new CropRectApplyTask(editorShowState);

        ThreadUtils.Companion companion = ThreadUtils.Companion;
        companion.e(task);
    }
}
