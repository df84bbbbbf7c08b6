/*
 * Mode 0 calls flagAsDirty on a RoxClarityOperation only when ColorAdjustmentSettings.CLARITY is
 * enabled on the listener. Other modes schedule the panel's configCall through the listener, but
 * only on invocations that are not the initial one.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxClarityOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class e implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public e(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxOperation operation = (RoxClarityOperation) object;
                if (stateEventListener.isEnabled("ColorAdjustmentSettings.CLARITY")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // Skipping the initial invocation means the config call is scheduled only for
                // later state changes, not when the callback first runs.
                if (!isInitial) {
                    // The panel is passed as the scheduled call's target, and 30 is forwarded to
                    // scheduleEvent as given.
                    stateEventListener.scheduleEvent(30, panel, ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionCalls.configCall);
                }
                break;
        }
    }
}
