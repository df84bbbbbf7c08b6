/*
 * Task that refreshes the panel and then animates its seek bar, in that fixed order, and skips
 * both while optionList is null.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionRefreshRunnable extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;

    public StickerOptionRefreshRunnable(StickerOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (this.panel.optionList == null) {
            return;
        }
        this.panel.refresh();
        this.panel.animateSeekBar();
    }
}
