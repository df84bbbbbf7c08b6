/*
 * Mode 0 calls flagAsDirty on a RoxFocusOperation on each invocation. Any other mode passes the
 * listener's HistoryState to updateHistoryToggles on a LegacyTextDesignOptionToolPanel. Neither
 * branch checks the event flags or isInitial.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFocusOperation;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class o implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public o(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        // Declared before the switch, but only the default branch assigns and uses it.
        LegacyTextDesignOptionToolPanel panel;
        switch(a){
            case 0:
                RoxFocusOperation operation = (RoxFocusOperation) object;
                operation.flagAsDirty();
                break;

            default:
                // A target of any other type makes this cast throw ClassCastException.
                panel = (LegacyTextDesignOptionToolPanel) object;
                panel.updateHistoryToggles(stateEventListener.getStateByClass(HistoryState.class));
                break;
        }
    }
}
