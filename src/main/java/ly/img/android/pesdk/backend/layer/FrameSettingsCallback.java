package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUITextureView;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;

/**
 * Kind 0 is the frame layer init call and checks which events are pending.
 */
public final class FrameSettingsCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public FrameSettingsCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                FrameGlLayer frameGlLayer = (FrameGlLayer) obj;
                // Geometry or opacity changes need a render; skipped while disabled.
                if ((eventListener.isEnabled("TransformSettings.ASPECT") || eventListener.isEnabled(
                        "TransformSettings.CROP_RECT") || eventListener.isEnabled(
                        "TransformSettings.CROP_RECT_TRANSLATE") || eventListener.isEnabled(
                        "FrameSettings.FRAME_OPACITY")) && !frameGlLayer.isHeadlessRenderer()) {
                    frameGlLayer.scheduleUpdate();
                }
                // Crop rect appears in both checks, so it causes a render and a frame rebuild.
                if ((eventListener.isEnabled("FrameSettings.FRAME_SCALE") || eventListener.isEnabled(
                        "FrameSettings.FRAME_CONFIG") || eventListener.isEnabled(
                        "TransformSettings.CROP_RECT") || eventListener.isEnabled(
                        "EditorSaveState.EXPORT_DONE")) && !frameGlLayer.isHeadlessRenderer()) {
                    // Runs after render, so a crop change is drawn and then the frame rebuilt.
                    frameGlLayer.updateFrame();
                    return;
                }
                return;
            case 1:
                ImgLyUITextureView imgLyUITextureView = (ImgLyUITextureView) obj;
                // Posted to the view so the work runs on its UI thread.
                imgLyUITextureView.post(
                        new androidx.camera.core.processing.i(imgLyUITextureView, 3));
                return;
            default:
                ((TextOptionToolPanel) obj).onHistoryChanged(
                        eventListener.getStateByClass(HistoryState.class));
                return;
        }
    }
}
