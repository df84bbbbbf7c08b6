/*
 * Reacts to preview and load flags held by the StateEventListener. Kind 0 marks a
 * RoxScreenOperation dirty, but only when EditorShowState.PREVIEW_DIRTY is enabled. Every other
 * kind treats the caller as an AcceptTextButton and posts up to two runnables to the main thread:
 * one for source info and one for tool menu changes.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButtonLoadStateRunnable;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButtonUpdateRunnable;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class RoxPreviewDirtyAction implements StateCall {
    public final int kind;

    public RoxPreviewDirtyAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {

        switch (kind) {
            case 0:
                RoxScreenOperation operation = (RoxScreenOperation) caller;
                // Guarded by the flag, so the operation is flagged only while that event is
                // enabled, including when this runs as the init call of RoxPreviewDirtyCalls.
                if (observer.isEnabled("EditorShowState.PREVIEW_DIRTY")) {
                    operation.flagAsDirty();
                }
                break;
            default:
                AcceptTextButton button = (AcceptTextButton) caller;
                if (observer.isEnabled("LoadState.SOURCE_INFO")) {


                    // Posted to the main thread rather than run inline; the runnable receives both
                    // the listener and the button.
                    ThreadUtils.runOnMainThread(new AcceptTextButtonLoadStateRunnable(observer, button));

                }
                // Any one of the three tool menu flags is enough. This check is independent of the
                // one above, so a single call can post both runnables.
                if (observer.isEnabled("UiStateMenu.ENTER_TOOL")
                        || observer.isEnabled("UiStateMenu.LEAVE_TOOL")
                        || observer.isEnabled("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {

                    ThreadUtils.runOnMainThread(new AcceptTextButtonUpdateRunnable(observer, button));

                }
        }

    }
}
