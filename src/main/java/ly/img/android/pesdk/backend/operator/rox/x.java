/*
 * Routes a state event by type. 0 flags a RoxLayerCombineOperation dirty. 1 switches a
 * MenuToolPanel to active and rebuilds its item list and adapter once. Other values post
 * AcceptButton runnables to the main thread, depending on which load or tool events are enabled.
 * The panel branch mirrors the one in y, which clears the same flag.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxLayerCombineOperation;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonLoadStateRunnable;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonUpdateRunnable;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class x implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int a;

    public x(int type) {
        this.a = type;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler, Object owner, boolean eventFired) {
        switch (a) {
            case 0: {
                final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
                operation.flagAsDirty();
                break;
            }
            case 1: {
                final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
                // Returning when the panel is already active means the list is rebuilt only on a
                // real false-to-true change, not on every repeated event.
                if (menuToolPanel.isActive) {
                    break;
                }
                menuToolPanel.isActive = true;
                // isActive is set before these null checks, so it stays true even when there is no
                // list or adapter to refresh.
                final FilteredDataSourceList<ly.img.android.pesdk.ui.panels.item.OptionItem> list = menuToolPanel.itemList;
                if (list != null) {
                    // The adapter is reached only after the wrapper list has been invalidated, and
                    // only when a list exists.
                    list.invalidateWrapperList();
                    final DataSourceListAdapter adapter = menuToolPanel.adapter;
                    if (adapter != null) {
                        adapter.invalidateItems();
                        adapter.itemsChanged();
                    }
                }
                break;
            }
            default: {
                final AcceptButton button = (AcceptButton) owner;
                // The load check and the tool check are independent, so one call may post both
                // runnables, with the load-state runnable first.
                if (stateHandler.isEnabled("LoadState.SOURCE_INFO")) {
                    ThreadUtils.runOnMainThread(new AcceptButtonLoadStateRunnable(stateHandler, button));
                }

                // Entering a tool, leaving it, or leaving and reverting it all post the same
                // update runnable, and only one is posted even if several are enabled.
                if (stateHandler.isEnabled("UiStateMenu.ENTER_TOOL") ||
                        stateHandler.isEnabled("UiStateMenu.LEAVE_TOOL") ||
                        stateHandler.isEnabled("UiStateMenu.LEAVE_AND_REVERT_TOOL")) {
                    ThreadUtils.runOnMainThread(new AcceptButtonUpdateRunnable(stateHandler, button));
                }
            }
        }
    }
}
