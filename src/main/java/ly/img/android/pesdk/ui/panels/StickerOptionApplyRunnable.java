/*
 * Task whose run only calls animateSeekBar on the StickerOptionToolPanel passed at construction.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionApplyRunnable extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;

    public StickerOptionApplyRunnable(StickerOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.animateSeekBar();
    }
}
