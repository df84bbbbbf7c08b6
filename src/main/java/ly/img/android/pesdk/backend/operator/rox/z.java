/*
 * Handles state events by type. 0 flags a RoxLayerCombineOperation dirty only when a canvas-mode,
 * history, layer-list, preview or transformation event is enabled. 1 refreshes a MenuToolPanel's
 * items. Other values set an AcceptTextButton's visibility from the current LoadState source type.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxLayerCombineOperation;

import android.view.View;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class z implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int a;

    public z(int type) {
        this.a = type;
    }

    @Override
    public final void invoke(final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler, final Object owner, boolean eventFired) {
        if (a == 0) {
            final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
            // Any one enabled event triggers a single flagAsDirty, and with none enabled the
            // operation is left as it is.
            if (stateHandler.isEnabled("EditorShowState.CANVAS_MODE") ||
                    stateHandler.isEnabled("HistoryState.HISTORY_CREATED") ||
                    stateHandler.isEnabled("LayerListSettings.LAYER_LIST") ||
                    stateHandler.isEnabled("LayerListSettings.PREVIEW_DIRTY") ||
                    stateHandler.isEnabled("TransformSettings.TRANSFORMATION")) {
                operation.flagAsDirty();
            }
            return;
        } else if (a == 1) {
            final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
            menuToolPanel.refreshItems();
            return;
        }
        final AcceptTextButton acceptTextButton = (AcceptTextButton) owner;
        // A BROKEN source hides the button with INVISIBLE rather than GONE, so it keeps its layout
        // space. Every other source type makes it visible.
        final LoadState loadState = stateHandler.getStateByClass(LoadState.class);
        acceptTextButton.setVisibility(loadState.getSourceType() == LoadState.SourceType.BROKEN
                ? View.INVISIBLE
                : View.VISIBLE);
    }
}
