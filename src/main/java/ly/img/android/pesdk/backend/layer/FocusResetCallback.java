/*
 * StateCall with three reactions picked by kind, each casting the target first. Kind 0 calls
 * showFocusArea(false) on a focus layer unless its mode is NO_FOCUS, then refreshes it. Kind 1
 * invalidates a GlGround, and any other kind passes the current HistoryState to a sprite duration
 * panel.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FocusResetCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FocusResetCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FocusUILayer focusUILayer = (FocusUILayer) obj;
                // showFocusArea is skipped entirely in NO_FOCUS mode, but refresh below still runs
                // in every mode, so a mode change always ends in a refresh.
                if (focusUILayer.focusSettings.getFocusMode() != FocusSettings.MODE.NO_FOCUS) {
                    focusUILayer.showFocusArea(false);
                }
                focusUILayer.refresh();
                return;
            case 1:
                ((GlGround) obj).invalidateView();
                return;
            default:
                ((SpriteDurationToolPanel) obj).onMenuChanged(
                        eventListener.getStateByClass(HistoryState.class));
                return;
        }
    }
}
