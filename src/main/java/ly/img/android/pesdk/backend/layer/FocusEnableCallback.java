/*
 * Holds four unrelated reactions in one StateCall, and each casts the event target to its own type
 * before acting. Kind 0 shows the focus area of a FocusUILayer. Kind 1 refreshes a GlGround's show
 * state from settings only when it is barely zoomed. Kind 2 refreshes a text option panel, and any
 * other kind passes the current HistoryState to a sprite duration panel.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FocusEnableCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FocusEnableCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                ((FocusUILayer) obj).showFocusArea(true);
                return;
            case 1:
                GlGround glGround = (GlGround) obj;
                // Zoom below 1.01 counts as unzoomed: at 1.0 the show state is updated from
                // settings, while at 1.5 the current view is left untouched.
                if (glGround.getShowState().getZoom() < 1.01f) {
                    glGround.getShowState().updateFromSettings(true);
                    return;
                }
                return;
            case 2:
                ((TextOptionToolPanel) obj).updateTextOptions();
                return;
            // default catches every kind above 2, not only 3, so any such kind casts its target to
            // SpriteDurationToolPanel.
            default:
                ((SpriteDurationToolPanel) obj).onMenuChanged(
                        eventListener.getStateByClass(HistoryState.class));
                return;
        }
    }
}
