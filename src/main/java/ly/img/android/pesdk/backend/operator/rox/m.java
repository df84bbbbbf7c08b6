/*
 * Mode 0 calls flagAsDirty on a RoxFilterOperation only when FilterSettings.FILTER or
 * FilterSettings.INTENSITY is enabled. Other modes pass the listener's HistoryState to the panel's
 * updateHistoryToggles on every invocation.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFilterOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class m implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public m(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxOperation operation = (RoxFilterOperation) object;
                // Either event is enough; for example, an intensity change alone, with the filter
                // unchanged, marks the operation dirty.
                if (stateEventListener.isEnabled("FilterSettings.FILTER") || stateEventListener.isEnabled("FilterSettings.INTENSITY")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // The HistoryState is fetched from the listener by class on each call, not stored
                // in the instance.
                panel.updateHistoryToggles(stateEventListener.getStateByClass(HistoryState.class));
                break;

        }
    }
}
