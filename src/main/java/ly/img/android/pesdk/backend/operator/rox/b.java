package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

/**
 * Mode 0 handles the adjust operation; any other mode expects a legacy text design panel.
 */
public final class b implements ly.img.android.pesdk.backend.model.d.a {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public b(int mode) {
        this.a = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                Y operation= (RoxAdjustOperation) object;
                // Only the preview dirty event triggers a redraw, so this callback can be shared
                // with other events without extra work.
                if (stateEventListener.a("ColorAdjustmentSettings.PREVIEW_DIRTY")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel= (LegacyTextDesignOptionToolPanel) object;
                panel.i();
                break;
        }
    }
}
