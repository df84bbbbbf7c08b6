/*
 * Task whose run only calls updateColorOptions on the StickerOptionToolPanel passed at
 * construction.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionResetRunnable extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;

    public StickerOptionResetRunnable(StickerOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateColorOptions();
    }
}
