/*
 * Task whose run calls updateOptionToggles on the panel given at construction; unlike the history
 * task, it reads no state from a listener.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class LegacyTextDesignRefresh extends ThreadUtils.ThreadTask {
    public final LegacyTextDesignOptionToolPanel panel;

    public LegacyTextDesignRefresh(LegacyTextDesignOptionToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateOptionToggles();
    }
}
