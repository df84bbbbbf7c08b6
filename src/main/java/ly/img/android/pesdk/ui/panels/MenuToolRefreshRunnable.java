/*
 * Task whose run only delegates to the panel's refreshItems; it keeps no state besides the panel
 * reference.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class MenuToolRefreshRunnable extends ThreadUtils.ThreadTask {
    public final MenuToolPanel panel;

    public MenuToolRefreshRunnable(MenuToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshItems();
    }

}
