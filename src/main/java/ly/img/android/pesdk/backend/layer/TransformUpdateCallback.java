/*
 * StateCall with two reactions picked by kind. Kind 0 calls renderOverlay on an OverlayGlLayer and
 * leaves bitmapLoaded as it is. Other kinds check the horizontal flip and aspect events for a
 * TransformToolPanel and pass a separate runnable to runOnMainThread for each one enabled.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.F$a;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;
import ly.img.android.pesdk.ui.panels.F$b;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class TransformUpdateCallback implements CallProvider.StateCall {
    // Selects which of the merged handlers runs.
    public final int kind;

    public TransformUpdateCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke(StateEventListener eventListener, Object obj, boolean z) {
        switch (this.kind) {
            case 0:
                ((OverlayGlLayer) obj).renderOverlay();
                return;
            default:
                TransformToolPanel transformToolPanel = (TransformToolPanel) obj;
                // The two checks are independent. With both events enabled, F$a and then F$b are
                // passed to runOnMainThread, each built with the same panel; with neither enabled,
                // nothing runs.
                if (eventListener.isEnabled("TransformSettings.HORIZONTAL_FLIP")) {
                    ThreadUtils.runOnMainThread(new F$a(transformToolPanel));
                }
                if (eventListener.isEnabled("TransformSettings.ASPECT")) {
                    ThreadUtils.runOnMainThread(new F$b(transformToolPanel));
                    return;
                }
                return;
        }
    }
}
