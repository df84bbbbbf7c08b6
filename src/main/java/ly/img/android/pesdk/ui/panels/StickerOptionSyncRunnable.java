/*
 * Task whose run only calls updateQuickToggles on the StickerOptionToolPanel passed at
 * construction.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionSyncRunnable extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;

    public StickerOptionSyncRunnable(StickerOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateQuickToggles();
    }
}
