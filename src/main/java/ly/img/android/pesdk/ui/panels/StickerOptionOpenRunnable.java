/*
 * Task whose run only calls refreshBackgroundRemoval on the StickerOptionToolPanel given at
 * construction.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionOpenRunnable extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;

    public StickerOptionOpenRunnable(StickerOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshBackgroundRemoval();
    }
}
