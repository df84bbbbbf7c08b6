/*
 * Mode 0 calls flagAsDirty on a RoxAdjustOperation only when the listener reports
 * ColorAdjustmentSettings.PREVIEW_DIRTY as enabled. Any other mode refreshes a
 * LegacyTextDesignOptionToolPanel's option toggles on every invocation.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class b implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public b(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                // The cast throws ClassCastException if the target is not a RoxAdjustOperation, so
                // mode 0 only works for that type of target.
                RoxOperation operation= (RoxAdjustOperation) object;
                if (stateEventListener.isEnabled("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel= (LegacyTextDesignOptionToolPanel) object;
                panel.updateOptionToggles();
                break;
        }
    }
}
