package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.m$a;
import ly.img.android.pesdk.ui.panels.m$b;
import ly.img.android.pesdk.ui.panels.m$c;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Mode 0 flags the crop mask operation dirty; other modes treat the target as a legacy text design
 * panel and react to several events.
 */
public final class g implements ly.img.android.pesdk.backend.model.d.a {
    // Selects which branch of the switch below this instance runs.
    public final int a;
    public g(int mode) {
        this.a = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxCropMaskOperation operation = (RoxCropMaskOperation) object;
                operation.flagAsDirty();
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // Each event is checked separately, so one call can trigger several of the
                // reactions below.
                if (stateEventListener.a("EditorShowState.LAYER_TOUCH_END")) {
                    stateEventListener.d(30, panel, ly.img.android.pesdk.ui.panels.m.a);
                }
                if (stateEventListener.a("TextDesignLayerSettings.CONFIG")) {
                    panel.setSelection();
                }
                // Undo, redo and history creation share one reaction, which is posted to the main
                // thread.
                if (stateEventListener.a("HistoryState.UNDO") || stateEventListener.a("HistoryState.REDO") || stateEventListener.a("HistoryState.HISTORY_CREATED")) {
                    ThreadUtils.runOnMainThread(new m$a(stateEventListener, panel));
                }
                // Layer list and selection changes both post the same main thread task.
                if (stateEventListener.a("LayerListSettings.LAYER_LIST") || stateEventListener.a("LayerListSettings.SELECTED_LAYER")) {
                    ThreadUtils.runOnMainThread(new m$b(panel));
                }
                if (stateEventListener.a("UiStateMenu.TOOL_STACK_CHANGED")) {
                    ThreadUtils.runOnMainThread(new m$c(stateEventListener, panel));
                }
                break;
        }
    }
}
