/*
 * StateCall with four reactions chosen by kind. Kind 0 schedules a FrameGlLayer update unless it
 * is headless. Kind 1 recomputes a GlGround's layer sizes and then requests a redraw with false
 * passed. Kind 2 passes the current HistoryState to a text option panel, and other kinds schedule
 * the sprite duration settings listener only when z is false.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationCallRegistry;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FrameResetCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FrameResetCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FrameGlLayer frameGlLayer = (FrameGlLayer) obj;
                // FrameLayerCalls binds this kind to TransformSettings.CROP_RECT_TRANSLATE, so a
                // crop translation schedules a frame update only on non-headless layers.
                if (!frameGlLayer.isHeadlessRenderer()) {
                    frameGlLayer.scheduleUpdate();
                    return;
                }
                return;
            case 1:
                GlGround glGround = (GlGround) obj;
                // updateLayerSizes runs before requestRedraw, so the redraw is requested only
                // after the sizes have been recomputed.
                glGround.updateLayerSizes();
                glGround.requestRedraw(false);
                return;
            case 2:
                ((TextOptionToolPanel) obj).onHistoryChanged(eventListener.getStateByClass(
                        HistoryState.class));
                return;
            default:
                SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) obj;
                if (!z) {
                    eventListener.scheduleEvent(100, spriteDurationToolPanel,
                            SpriteDurationCallRegistry.settingsListener);
                    return;
                }
                return;
        }
    }
}
