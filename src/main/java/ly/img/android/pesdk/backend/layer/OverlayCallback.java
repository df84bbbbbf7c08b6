/*
 * StateCall choosing one of three reactions by kind. Kind 0 clears an OverlayGlLayer's
 * bitmapLoaded flag and re-renders it. Kind 1 posts a render restart to an ImgLyUITextureView, but
 * only on resume. Other kinds pass the current HistoryState to a text option panel.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;

public final class OverlayCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public OverlayCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                OverlayGlLayer overlayGlLayer = (OverlayGlLayer) obj;
                // bitmapLoaded is cleared before renderOverlay, so the render runs with the flag
                // false. OverlayResetCallback and OverlayTransformCallback kind 0 take the same
                // two steps in the same order.
                overlayGlLayer.bitmapLoaded = false;
                overlayGlLayer.renderOverlay();
                return;
            case 1:
                ImgLyUITextureView imgLyUITextureView = (ImgLyUITextureView) obj;
                // FrameSettingsCallback kind 1 posts the same restart unconditionally; this kind
                // posts it only when EditorShowState.RESUME is enabled.
                if (eventListener.isEnabled("EditorShowState.RESUME")) {
                    imgLyUITextureView.post(() -> {
                        // The drawing flags are cleared before the render is scheduled, so it is posted anew.
                        imgLyUITextureView.drawing.set(false);
                        imgLyUITextureView.redrawPending.set(false);
                        imgLyUITextureView.scheduleRender();
                    });
                    return;
                }
                return;
            default:
                ((TextOptionToolPanel) obj).onHistoryChanged(
                        eventListener.getStateByClass(HistoryState.class));
                return;
        }
    }
}
