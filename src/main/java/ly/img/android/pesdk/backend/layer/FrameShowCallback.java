/*
 * StateCall whose kind selects one of four reactions. Kind 0 calls updateFrame on a non-headless
 * FrameGlLayer. Kind 1 marks a GlGround attached and requests a redraw with true passed. Kind 2
 * schedules E.a for a text option panel with the value 30, and other kinds schedule the sprite
 * duration settings listener. Kind 1 and the default act only when z is false.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.E;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationCallRegistry;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FrameShowCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FrameShowCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FrameGlLayer frameGlLayer = (FrameGlLayer) obj;
                if (!frameGlLayer.isHeadlessRenderer()) {
                    frameGlLayer.updateFrame();
                    return;
                }
                return;
            case 1:
                GlGround glGround = (GlGround) obj;
                // attached is set before requestRedraw(true). ImageRectCallback kind 1 is the
                // counterpart that sets it back to false, also only when z is false.
                if (!z) {
                    glGround.attached = true;
                    glGround.requestRedraw(true);
                    return;
                }
                return;
            case 2:
                // Same call shape as FrameRefreshCallback kind 2, which passes E.b in place of
                // E.a.
                eventListener.scheduleEvent(30,
                        (TextOptionToolPanel) obj,
                        E.a);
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
