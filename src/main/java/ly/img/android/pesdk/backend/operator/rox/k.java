/*
 * Mode 0 calls flagAsDirty on a RoxFilterOperation target. Any other mode calls setSelection on a
 * LegacyTextDesignOptionToolPanel target. Both branches act on every invocation and ignore the
 * event flags and isInitial.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFilterOperation;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class k implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;
    /**
     * The mode cannot change for the life of the instance, because the field is final.
     */
    public k(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxFilterOperation operation = (RoxFilterOperation) object;
                operation.flagAsDirty();
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                panel.setSelection();
                break;
        }
    }
}
