/*
 * Checks which named events the StateEventListener has flagged and posts one main-thread runnable
 * per matching group for the AcceptButton passed as caller. Source info gets a load-state runnable
 * and the tool events get an update runnable. invoke reads neither kind nor isInit.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonLoadStateRunnable;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonUpdateRunnable;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init call of the AcceptButton (kind 2): catches up on the events that were fired before the
 * button was registered.
 */
public final class ButtonInitCall implements StateCall {
    public final int kind;

    public ButtonInitCall(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        // The caller must be an AcceptButton; anything else throws ClassCastException before any
        // event is checked.
        AcceptButton button = (AcceptButton) caller;
        // Both checks are independent; one call may post both tasks, source info first.
        if (observer.isEnabled("LoadState.SOURCE_INFO")) {
            ThreadUtils.runOnMainThread(new AcceptButtonLoadStateRunnable(observer, button));
        }
        // Any of the three tool events yields a single update runnable, not one per event.
        if (observer.isEnabled("UiStateMenu.ENTER_TOOL")
                || observer.isEnabled("UiStateMenu.LEAVE_TOOL")
                || observer.isEnabled("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
            ThreadUtils.runOnMainThread(new AcceptButtonUpdateRunnable(observer, button));
        }
    }
}
