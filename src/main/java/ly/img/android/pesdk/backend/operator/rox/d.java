/*
 * Mode 0 calls flagAsDirty on a RoxClarityOperation target each time it is invoked. Any other mode
 * calls updateOptionToggles on a LegacyTextDesignOptionToolPanel target. Neither branch reads the
 * event flags or isInitial.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxClarityOperation;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class d implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;
    /**
     * Only 0 selects the clarity branch; for example, mode 1 and mode -1 both fall through to the
     * panel branch.
     */
    public d(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxClarityOperation operation = (RoxClarityOperation) object;
                operation.flagAsDirty();
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                panel.updateOptionToggles();
                break;
        }
    }
}
