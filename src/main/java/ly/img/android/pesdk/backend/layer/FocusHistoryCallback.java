/*
 * StateCall whose kind chooses one of four reactions, each casting the target object before use.
 * Kind 0 refreshes a FocusUILayer, and kind 1 requests a GlGround redraw with false passed. Kind 2
 * passes the current HistoryState to a text design panel, and every other kind tells a sprite
 * duration panel that the play state changed.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FocusHistoryCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FocusHistoryCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                ((FocusUILayer) obj).refresh();
                return;
            case 1:
                ((GlGround) obj).requestRedraw(false);
                return;
            // HistoryState is fetched from the event listener on each call, not stored in this
            // object.
            case 2:
                ((TextDesignOptionToolPanel) obj).updateHistoryOptions(
                        eventListener.getStateByClass(HistoryState.class));
                return;
            default:
                ((SpriteDurationToolPanel) obj).onPlayStateChanged();
                return;
        }
    }
}
