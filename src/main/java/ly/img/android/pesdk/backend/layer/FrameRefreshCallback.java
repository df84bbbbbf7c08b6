/*
 * StateCall whose kind selects one of four reactions. Kind 0 calls updateFrame on a FrameGlLayer
 * unless it renders headless, and kind 1 invalidates a GlGround. Kind 2 schedules E.b for a text
 * option panel with the value 30, and other kinds pass the current HistoryState to a sprite
 * duration panel.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.E;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FrameRefreshCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FrameRefreshCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FrameGlLayer frameGlLayer = (FrameGlLayer) obj;
                // FrameLayerCalls binds this kind to EditorSaveState.EXPORT_DONE; a headless
                // renderer skips updateFrame and nothing else happens.
                if (!frameGlLayer.isHeadlessRenderer()) {
                    frameGlLayer.updateFrame();
                    return;
                }
                return;
            case 1:
                ((GlGround) obj).invalidate();
                return;
            case 2:
                // Same call shape as FrameShowCallback kind 2, which passes E.a in place of E.b.
                eventListener.scheduleEvent(30,
                        (TextOptionToolPanel) obj,
                        E.b);
                return;
            default:
                ((SpriteDurationToolPanel) obj).onMenuChanged(
                        eventListener.getStateByClass(HistoryState.class));
                return;
        }
    }
}
