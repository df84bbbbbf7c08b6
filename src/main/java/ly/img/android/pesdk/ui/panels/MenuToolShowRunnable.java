/*
 * Mirror of MenuToolHideRunnable: it marks the panel active and refreshes its items, and does
 * nothing if the panel is already active.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class MenuToolShowRunnable extends ThreadUtils.ThreadTask {

    public final MenuToolPanel panel;

    public MenuToolShowRunnable(MenuToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (!panel.isActive) {
            panel.isActive = true;
            if (panel.itemList != null) {
                panel.itemList.invalidateWrapperList();
                // With a null adapter only the wrapper list is invalidated; otherwise the adapter
                // gets invalidateItems first, then itemsChanged.
                if (panel.adapter != null) {
                    panel.adapter.invalidateItems();
                    panel.adapter.itemsChanged();
                }
            }
        }
    }
}
