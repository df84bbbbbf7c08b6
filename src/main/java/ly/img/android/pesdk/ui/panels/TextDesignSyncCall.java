/*
 * StateCall that checks which events the listener has enabled and runs the matching panel update
 * for each group. Each group's update runs once, even when several of its keys are enabled.
 * conveyorState is not read.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Dispatches the enabled state events to a {@link TextDesignOptionToolPanel}.
 */
public final class TextDesignSyncCall implements CallProvider.StateCall {
    @Override
    public void invoke(StateEventListener eventListener, Object obj, boolean conveyorState) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel) obj;
        // Scheduled through the listener with ModelCallRegistry.sharedCall rather than posted to
        // the main thread.
        if (eventListener.isEnabled("EditorShowState.LAYER_TOUCH_END")) {
            eventListener.scheduleEvent(
                    30,
                    panel,
                    ModelCallRegistry.sharedCall
            );
        }

        if (eventListener.isEnabled("TextDesignLayerSettings.CONFIG") ||
                eventListener.isEnabled("TextDesignLayerSettings.COLOR")) {
            // Runs directly on the calling thread, unlike the three posted updates below.
            panel.updateSliderOption();
        }

        // Example: with UNDO and REDO both enabled, the check short-circuits to one
        // StateUpdateRunnable post. Each group is checked on its own, so all five actions can fire
        // in one call.
        if (eventListener.isEnabled("HistoryState.UNDO") ||
                eventListener.isEnabled("HistoryState.REDO") ||
                eventListener.isEnabled("HistoryState.HISTORY_CREATED")) {
            ThreadUtils.runOnMainThread(new StateUpdateRunnable(eventListener, panel));
        }
        if (eventListener.isEnabled("LayerListSettings.LAYER_LIST") ||
                eventListener.isEnabled("LayerListSettings.SELECTED_LAYER")) {
            ThreadUtils.runOnMainThread(new PanelRefreshRunnable(panel));
        }
        if (eventListener.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
            ThreadUtils.runOnMainThread(new RegisterCallRunnable(eventListener, panel));
        }
    }
}
