/*
 * Turns event flags read from the StateEventListener into tasks for a MenuToolPanel, posted
 * through ThreadUtils.runOnMainThread. Background removal support gets a show or hide task, and a
 * tool stack change gets an attach call. A refresh is posted when any of seven history, trim,
 * video or background events is flagged. One call can post up to four tasks, and the panel is not
 * touched directly here.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolAttachCall;
import ly.img.android.pesdk.ui.panels.MenuToolHideRunnable;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolRefreshRunnable;
import ly.img.android.pesdk.ui.panels.MenuToolShowRunnable;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Init call of the main menu (kind 1): catches up on the events fired before the panel was
 * registered, each on the main thread.
 */
public final class MenuToolInitCall implements StateCall {
    public final int kind;

    public MenuToolInitCall(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        // The caller must be a MenuToolPanel; the cast runs before any flag is read.
        MenuToolPanel panel = (MenuToolPanel) caller;
        // Supported and unsupported are checked on their own; if both were fired, both tasks run
        // in this order.
        if (observer.isEnabled("BackgroundRemovalState.IS_SUPPORTED")) {
            ThreadUtils.runOnMainThread(new MenuToolShowRunnable(panel));
        }
        if (observer.isEnabled("BackgroundRemovalState.IS_UNSUPPORTED")) {
            ThreadUtils.runOnMainThread(new MenuToolHideRunnable(panel));
        }
        if (observer.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
            // Unlike the show, hide and refresh tasks, the attach call also receives the listener.
            ThreadUtils.runOnMainThread(new MenuToolAttachCall(observer, panel));
        }
        // Any one of these is enough; the items are bound again once per call.
        if (observer.isEnabled("HistoryState.UNDO")
                || observer.isEnabled("HistoryState.REDO")
                || observer.isEnabled("HistoryState.HISTORY_CREATED")
                || observer.isEnabled("TrimSettings.MUTE_STATE")
                || observer.isEnabled("VideoState.VIDEO_START")
                || observer.isEnabled("VideoState.VIDEO_STOP")
                || observer.isEnabled("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
            // Posted last, after the show, hide and attach tasks.
            ThreadUtils.runOnMainThread(new MenuToolRefreshRunnable(panel));
        }
    }
}
