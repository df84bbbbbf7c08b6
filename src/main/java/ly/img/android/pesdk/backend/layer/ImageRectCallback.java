/*
 * StateCall with four reactions chosen by kind. Kind 0, used as DefaultLayerCalls' init call,
 * positions a ColorPipetteLayer from the current EditorShowState when IMAGE_RECT is enabled. Kind
 * 1 clears a GlGround's attached flag, and kind 2 updates a text design panel's slider. Other
 * kinds schedule the sprite duration settings listener.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationCallRegistry;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class ImageRectCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public ImageRectCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                ColorPipetteLayer colorPipetteLayer = (ColorPipetteLayer) obj;
                // If IMAGE_RECT is not enabled, initPosition is skipped and the pipette layer is
                // left as it was.
                if (eventListener.isEnabled("EditorShowState.IMAGE_RECT")) {
                    colorPipetteLayer.initPosition(eventListener.getStateByClass(EditorShowState.class));
                    return;
                }
                return;
            case 1:
                GlGround glGround = (GlGround) obj;
                // Mirrors FrameShowCallback kind 1, which sets attached to true; both act only
                // when z is false, and this one requests no redraw.
                if (!z) {
                    glGround.attached = false;
                    return;
                }
                return;
            case 2:
                ((TextDesignOptionToolPanel) obj).updateSliderOption();
                return;
            default:
                SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) obj;
                if (!z) {
                    // The panel and SpriteDurationCallRegistry.settingsListener are scheduled with
                    // 100, the same call used by the default kinds of several other callbacks.
                    eventListener.scheduleEvent(100, spriteDurationToolPanel, SpriteDurationCallRegistry.settingsListener);
                    return;
                }
                return;
        }
    }
}
