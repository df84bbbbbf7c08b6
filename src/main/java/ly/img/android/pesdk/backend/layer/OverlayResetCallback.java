/*
 * StateCall with no kind switch: it clears the OverlayGlLayer's bitmapLoaded flag and then calls
 * renderOverlay, the same steps as OverlayCallback kind 0.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class OverlayResetCallback implements CallProvider.StateCall {
    public OverlayResetCallback() {
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        OverlayGlLayer overlayGlLayer = (OverlayGlLayer) obj;
        overlayGlLayer.bitmapLoaded = false;
        overlayGlLayer.renderOverlay();
    }
}
