package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class y implements ly.img.android.pesdk.backend.model.d.a {
    public final int a;

    public y(int type) {
        this.a = type;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateHandler, Object owner, boolean eventFired) {
        switch (a) {
            case 0: {
                final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
                operation.flagAsDirty();
                break;
            }
            // Every a other than 0 expects a MenuToolPanel owner.
            default: {
                final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
                // Mirror of the set path: only acts when the flag is set, so clearing twice does
                // nothing.
                if (!menuToolPanel.i) {
                    break;
                }
                menuToolPanel.i = false;
                final FilteredDataSourceList<ly.img.android.pesdk.ui.panels.item.w> list = menuToolPanel.b;
                if (list != null) {
                    list.invalidateWrapperList();
                    final DataSourceListAdapter adapter = menuToolPanel.a;
                    if (adapter != null) {
                        adapter.a();
                        adapter.h = true;
                    }
                }
            }
        }
    }
}
