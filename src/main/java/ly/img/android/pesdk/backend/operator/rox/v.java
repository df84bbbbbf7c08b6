/*
 * Handles a state event for one of three owner kinds fixed by the constructor argument. Type 0
 * flags a RoxLayerCombineOperation dirty. Type 1 checks which state events are enabled on the
 * handler and posts the matching MenuToolPanel show, hide, attach or refresh runnables to the main
 * thread. Every other type schedules the AcceptButton updater through scheduleEvent, with 30 as
 * the first argument.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxLayerCombineOperation;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolShowRunnable;
import ly.img.android.pesdk.ui.panels.MenuToolHideRunnable;
import ly.img.android.pesdk.ui.panels.MenuToolAttachCall;
import ly.img.android.pesdk.ui.panels.MenuToolRefreshRunnable;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class v implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    /**
     * Fixed at construction. 0 and 1 pick the operation and panel branches, and every other value,
     * including negatives, falls through to the AcceptButton branch.
     */
    public final int a;

    public v(int type) {
        a = type;
    }

    /**
     * The owner is cast without a check, so the object passed must match the branch chosen by a,
     * or a ClassCastException is thrown. eventFired is not read.
     */
    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler, final Object owner, boolean eventFired) {
        switch (a) {
            case 0: {
                final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
                operation.flagAsDirty();
                break;
            }
            case 1: {
                final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
                // Supported and unsupported are tested separately, so if both are enabled, both
                // the show and the hide runnables are posted, show first.
                if (stateHandler.isEnabled("BackgroundRemovalState.IS_SUPPORTED")) {
                    ThreadUtils.runOnMainThread(new MenuToolShowRunnable(menuToolPanel));
                }
                if (stateHandler.isEnabled("BackgroundRemovalState.IS_UNSUPPORTED")) {
                    ThreadUtils.runOnMainThread(new MenuToolHideRunnable(menuToolPanel));
                }

                // Each panel action is handed to ThreadUtils.runOnMainThread instead of being run
                // inside invoke.
                if (stateHandler.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
                    ThreadUtils.runOnMainThread(new MenuToolAttachCall(stateHandler, menuToolPanel));
                }

                // Any one of these seven events is enough to post the refresh, and several enabled
                // at once still post only one runnable.
                if (stateHandler.isEnabled("HistoryState.UNDO") ||
                        stateHandler.isEnabled("HistoryState.REDO") ||
                        stateHandler.isEnabled("HistoryState.HISTORY_CREATED") ||
                        stateHandler.isEnabled("TrimSettings.MUTE_STATE") ||
                        stateHandler.isEnabled("VideoState.VIDEO_START") ||
                        stateHandler.isEnabled("VideoState.VIDEO_STOP") ||
                        stateHandler.isEnabled("BackgroundRemovalSettings.REMOVE_BACKGROUND")
                ) {
                    ThreadUtils.runOnMainThread(new MenuToolRefreshRunnable(menuToolPanel));
                }
                break;
            }
            default: {
                final AcceptButton button = (AcceptButton) owner;
                stateHandler.scheduleEvent(30, button, ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonStateCalls.updater);
            }
        }
    }
}
