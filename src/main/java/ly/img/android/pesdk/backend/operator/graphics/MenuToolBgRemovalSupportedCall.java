/*
 * Switches a MenuToolPanel's isActive to true. Only if it was not already true does it invalidate
 * the item list's wrapper list and then the adapter's items.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The main menu's call (kind 1) when background removal is supported: shows the background
 * removal option. Nothing changes when the panel already knows.
 */
public final class MenuToolBgRemovalSupportedCall implements StateCall {
    public final int kind;

    public MenuToolBgRemovalSupportedCall(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        MenuToolPanel panel = (MenuToolPanel) caller;
        if (panel.isActive != true) {
            // Set before the null checks, so the flag holds even when itemList or adapter is null,
            // and a second call then returns early.
            panel.isActive = true;
            // The filtered list is rebuilt before the adapter binds it again.
            if (panel.itemList != null) {
                panel.itemList.invalidateWrapperList();
                // A null adapter leaves only the wrapper list rebuilt.
                if (panel.adapter != null) {
                    panel.adapter.invalidateItems();
                }
            }
        }
    }
}
