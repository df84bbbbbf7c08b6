/*
 * Mode 0 calls flagAsDirty on a RoxFocusOperation target on each invocation. Any other mode passes
 * the listener's HistoryState to updateHistoryToggles on a LegacyTextDesignOptionToolPanel target.
 * The event flags and isInitial are not consulted.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFocusOperation;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class p implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    /**
     * Any nonzero value, positive or negative, selects the panel branch.
     */
    public p(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxFocusOperation operation = (RoxFocusOperation) object;
                operation.flagAsDirty();
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                panel.updateHistoryToggles(stateEventListener.getStateByClass(HistoryState.class));
                break;
        }
    }
}
