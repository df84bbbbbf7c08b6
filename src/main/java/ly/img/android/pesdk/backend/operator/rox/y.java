/*
 * Routes a state event by type. 0 flags a RoxLayerCombineOperation dirty, and any other value
 * switches a MenuToolPanel to inactive and rebuilds its item list and adapter. This is the
 * counterpart of the type-1 branch in x, which sets the same flag to true.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxLayerCombineOperation;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class y implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int a;

    public y(int type) {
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
            // There is no AcceptButton branch here, so any nonzero type, not only 1, casts owner
            // to MenuToolPanel.
            default: {
                final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
                // Returning when the panel is already inactive means the list is invalidated only
                // on a real true-to-false change.
                if (!menuToolPanel.isActive) {
                    break;
                }
                menuToolPanel.isActive = false;
                final FilteredDataSourceList<ly.img.android.pesdk.ui.panels.item.OptionItem> list = menuToolPanel.itemList;
                if (list != null) {
                    list.invalidateWrapperList();
                    final DataSourceListAdapter adapter = menuToolPanel.adapter;
                    if (adapter != null) {
                        adapter.invalidateItems();
                        adapter.itemsChanged();
                    }
                }
            }
        }
    }
}
