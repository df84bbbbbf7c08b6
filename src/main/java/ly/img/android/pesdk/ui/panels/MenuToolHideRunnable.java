/*
 * Task that marks the MenuToolPanel inactive and refreshes its item list and adapter; an already
 * inactive panel is left untouched.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class MenuToolHideRunnable extends ThreadUtils.ThreadTask {
    public final MenuToolPanel panel;

    public MenuToolHideRunnable(MenuToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.isActive) {
            panel.isActive = false;

            // The flag is cleared even when itemList is null, so a later hide will not retry the
            // refresh.
            if (panel.itemList != null) {
                panel.itemList.invalidateWrapperList();
                if (panel.adapter != null) {
                    panel.adapter.invalidateItems();
                    panel.adapter.itemsChanged();
                }
            }
        }
    }
}
