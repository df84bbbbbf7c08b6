package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

/**
 * Mode 0 handles the filter operation; other modes pass history state to a legacy text design
 * panel.
 */
public final class m implements ly.img.android.pesdk.backend.model.d.a {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public m(int mode) {
        this.a = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                Y operation = (RoxFilterOperation) object;
                // Only a filter or intensity change marks the filter output dirty.
                if (stateEventListener.a("FilterSettings.FILTER") || stateEventListener.a("FilterSettings.INTENSITY")) {
                    operation.flagAsDirty();
                }
                break;

            default:
                LegacyTextDesignOptionToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                panel.h(stateEventListener.c(HistoryState.class));
                break;

        }
    }
}
