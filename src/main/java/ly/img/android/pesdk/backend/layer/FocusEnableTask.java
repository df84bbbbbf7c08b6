/*
 * Thread task that, when run, shows the focus area of the layer it was built with, the same effect
 * as FocusEnableCallback kind 0.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class FocusEnableTask extends ThreadUtils.ThreadTask {
    public final FocusUILayer layer;

    public FocusEnableTask(FocusUILayer focusUILayer) {
        this.layer = focusUILayer;
    }

    @Override
    public final void run() {
        this.layer.showFocusArea(true);
    }
}
