package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

/**
 * Mode 0 handles the crop mask operation; other modes expect a legacy text design panel.
 */
public final class i implements ly.img.android.pesdk.backend.model.d.a {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public i(int mode) {
        this.a = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object,  boolean isInitial) {
        switch(a){
            case 0:
                Y operation = (RoxCropMaskOperation) object;
                // Aspect change and export start are the only events that mark the mask dirty.
                if (stateEventListener.a("TransformSettings.ASPECT") || stateEventListener.a("ProgressState.EXPORT_START")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                stateEventListener.d(30, panel, ly.img.android.pesdk.ui.panels.m.a);
                break;
        }
    }
}
