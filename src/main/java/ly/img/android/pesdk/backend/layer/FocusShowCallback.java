/*
 * StateCall that picks one of four reactions by kind. Kind 0 passes the current EditorShowState to
 * a focus layer's transformation handler, and kind 1 requests a GlGround redraw with false passed.
 * Kind 2 updates a text design panel's slider, and other kinds schedule the sprite duration
 * panel's settings listener through the event listener.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.GlGround;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationCallRegistry;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public final class FocusShowCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FocusShowCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                ((FocusUILayer) obj).onTransformationChanged(
                        eventListener.getStateByClass(EditorShowState.class));
                return;
            case 1:
                ((GlGround) obj).requestRedraw(false);
                return;
            case 2:
                ((TextDesignOptionToolPanel) obj).updateSliderOption();
                return;
            default:
                SpriteDurationToolPanel spriteDurationToolPanel = (SpriteDurationToolPanel) obj;
                // The listener is scheduled only when z is false; with z true this kind does
                // nothing. The value 100 is passed to scheduleEvent together with the panel and
                // SpriteDurationCallRegistry.settingsListener.
                if (!z) {
                    eventListener.scheduleEvent(100, spriteDurationToolPanel,
                            SpriteDurationCallRegistry.settingsListener);
                    return;
                }
                return;
        }
    }
}
