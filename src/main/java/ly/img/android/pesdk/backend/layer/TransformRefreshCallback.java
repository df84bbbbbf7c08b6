/*
 * StateCall with two reactions picked by kind. Kind 0 calls renderOverlay on an OverlayGlLayer
 * without clearing bitmapLoaded, unlike OverlayCallback kind 0. Every other kind updates a
 * TransformToolPanel's options.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

public final class TransformRefreshCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public TransformRefreshCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                ((OverlayGlLayer) obj).renderOverlay();
                return;
            default:
                ((TransformToolPanel) obj).updateTransformOptions();
                return;
        }
    }
}
