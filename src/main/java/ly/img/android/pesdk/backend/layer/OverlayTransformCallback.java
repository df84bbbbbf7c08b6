/*
 * StateCall with two reactions picked by kind. Kind 0 clears an OverlayGlLayer's bitmapLoaded flag
 * and then calls renderOverlay. Every other kind refreshes the transform options of a
 * TransformToolPanel, and each branch casts the target to its own type.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

public final class OverlayTransformCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public OverlayTransformCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                OverlayGlLayer overlayGlLayer = (OverlayGlLayer) obj;
                overlayGlLayer.bitmapLoaded = false;
                overlayGlLayer.renderOverlay();
                return;
            // Any kind other than 0 takes this branch, so its target must be a TransformToolPanel.
            default:
                ((TransformToolPanel) obj).refreshTransformOptions();
                return;
        }
    }
}
