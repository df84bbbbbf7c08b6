/*
 * Mode 0 calls flagAsDirty on a RoxCropMaskOperation on every invocation. Any other mode checks a
 * series of event names on the listener and reacts to each one on a
 * LegacyTextDesignOptionToolPanel. It schedules the layer-touch call, sets the selection directly,
 * and posts history, refresh and attach work to the main thread. Several checks can be true in one
 * invocation, and then each matching action runs in the order written.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxCropMaskOperation;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignHistoryUpdate;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignRefresh;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignAttachCall;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class g implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;
    public g(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxCropMaskOperation operation = (RoxCropMaskOperation) object;
                operation.flagAsDirty();
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // Each check is a separate if, not an else-if, so one invocation can trigger
                // several actions.
                if (stateEventListener.isEnabled("EditorShowState.LAYER_TOUCH_END")) {
                    stateEventListener.scheduleEvent(30, panel, ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionCalls.layerTouchCall);
                }
                if (stateEventListener.isEnabled("TextDesignLayerSettings.CONFIG")) {
                    panel.setSelection();
                }
                // Undo, redo or history creation each post the same single update; for example,
                // undo and redo both enabled still post only one task.
                if (stateEventListener.isEnabled("HistoryState.UNDO") || stateEventListener.isEnabled("HistoryState.REDO") || stateEventListener.isEnabled("HistoryState.HISTORY_CREATED")) {
                    // The history update is handed to ThreadUtils.runOnMainThread rather than run
                    // inline here, and the listener and panel are captured in the runnable.
                    ThreadUtils.runOnMainThread(new LegacyTextDesignHistoryUpdate(stateEventListener, panel));
                }
                if (stateEventListener.isEnabled("LayerListSettings.LAYER_LIST") || stateEventListener.isEnabled("LayerListSettings.SELECTED_LAYER")) {
                    // A change to the layer list or to the selected layer posts one refresh task,
                    // built around the panel alone.
                    ThreadUtils.runOnMainThread(new LegacyTextDesignRefresh(panel));
                }
                if (stateEventListener.isEnabled("UiStateMenu.TOOL_STACK_CHANGED")) {
                    ThreadUtils.runOnMainThread(new LegacyTextDesignAttachCall(stateEventListener, panel));
                }
                break;
        }
    }
}
