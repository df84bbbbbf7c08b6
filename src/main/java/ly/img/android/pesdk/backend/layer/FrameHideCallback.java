/*
 * StateCall with four reactions selected by kind. Kind 0 schedules an update on a FrameGlLayer
 * unless it is a headless renderer, and kind 1 requests a GlGround redraw with false passed. Kind
 * 2 refreshes text options, and other kinds schedule the sprite duration settings listener when z
 * is false.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationCallRegistry;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FrameHideCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FrameHideCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FrameGlLayer frameGlLayer = (FrameGlLayer) obj;
                // A headless renderer gets no scheduled update. FrameLayerCalls binds this kind to
                // TransformSettings.ASPECT, so on a headless layer an aspect change leads to no
                // update from this call.
                if (!frameGlLayer.isHeadlessRenderer()) {
                    frameGlLayer.scheduleUpdate();
                    return;
                }
                return;
            case 1:
                ((GlGround) obj).requestRedraw(false);
                return;
            case 2:
                ((TextOptionToolPanel) obj).refreshTextOptions();
                return;
            default:
                SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) obj;
                // With z true nothing is scheduled.
                if (!z) {
                    eventListener.scheduleEvent(100, spriteDurationToolPanel,
                            SpriteDurationCallRegistry.settingsListener);
                    return;
                }
                return;
        }
    }
}
