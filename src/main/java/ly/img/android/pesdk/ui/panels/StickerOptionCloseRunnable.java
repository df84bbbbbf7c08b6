/*
 * Task whose run only calls updateBackgroundRemovalOption on the stored StickerOptionToolPanel; it
 * holds no other state.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionCloseRunnable extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;

    public StickerOptionCloseRunnable(StickerOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateBackgroundRemovalOption();
    }
}
