/*
 * Thread task that refreshes the FocusUILayer it was built with, matching FocusHistoryCallback
 * kind 0.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class FocusRefreshTask extends ThreadUtils.ThreadTask {
    public final FocusUILayer layer;

    public FocusRefreshTask(FocusUILayer focusUILayer) {
        this.layer = focusUILayer;
    }

    @Override
    public final void run() {
        this.layer.refresh();
    }
}
