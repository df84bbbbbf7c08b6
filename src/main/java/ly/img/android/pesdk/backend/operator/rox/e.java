package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

/**
 * Mode 0 handles the clarity operation; other modes expect a legacy text design panel.
 */
public final class e implements ly.img.android.pesdk.backend.model.d.a {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public e(int mode) {
        this.a = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                Y operation = (RoxClarityOperation) object;
                // Redraw happens only when the clarity event is among those being delivered.
                if (stateEventListener.a("ColorAdjustmentSettings.CLARITY")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // Skipped on the initial call, so the panel action happens only for later events.
                if (!isInitial) {
                    stateEventListener.d(30, panel, ly.img.android.pesdk.ui.panels.m.b);
                }
                break;
        }
    }
}
