/*
 * Mode 0 calls flagAsDirty on a RoxCropMaskOperation when either TransformSettings.ASPECT or
 * ProgressState.EXPORT_START is enabled on the listener. Any other mode schedules the panel's
 * layerTouchCall through the listener every time, including the initial invocation.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxCropMaskOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class i implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public i(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object,  boolean isInitial) {
        switch(a){
            case 0:
                RoxOperation operation = (RoxCropMaskOperation) object;
                // Either flag alone is enough; for example, an export start with no aspect change
                // still marks the operation dirty.
                if (stateEventListener.isEnabled("TransformSettings.ASPECT") || stateEventListener.isEnabled("ProgressState.EXPORT_START")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // Unlike the mode 0 branch, this scheduling checks no event flag; the panel is the
                // target and 30 is forwarded as given.
                stateEventListener.scheduleEvent(30, panel, ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionCalls.layerTouchCall);
                break;
        }
    }
}
