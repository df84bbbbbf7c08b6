/*
 * Thread task doing the same work as FocusResetCallback kind 0 on its stored layer. Unless the
 * focus mode is NO_FOCUS it calls showFocusArea(false), and in every mode it then refreshes the
 * layer.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class FocusResetTask extends ThreadUtils.ThreadTask {
    public final FocusUILayer layer;

    public FocusResetTask(FocusUILayer focusUILayer) {
        this.layer = focusUILayer;
    }

    @Override
    public final void run() {
        FocusUILayer focusUILayer = this.layer;
        if (focusUILayer.focusSettings.getFocusMode() != FocusSettings.MODE.NO_FOCUS) {
            focusUILayer.showFocusArea(false);
        }
        focusUILayer.refresh();
    }
}
