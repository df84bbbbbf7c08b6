/*
 * Dispatches a state callback by the mode fixed at construction. Mode 0 takes a
 * RoxWatermarkOperation target. Any other mode treats the target as a TextDesignOptionToolPanel
 * and updates its history options.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxWatermarkOperation;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;

public final class W implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    /**
     * Any int is accepted, but only 0 selects the first branch, so every other value runs the
     * default branch.
     */
    public W(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxWatermarkOperation operation = (RoxWatermarkOperation) object;
                break;

            default:
                TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel) object;
                // The HistoryState is looked up from the listener by class on each invocation and
                // handed to the panel.
                panel.updateHistoryOptions(stateEventListener.getStateByClass(HistoryState.class));
                break;
        }
    }
}
