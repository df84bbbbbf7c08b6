package ly.img.android.pesdk.backend.operator.rox;

import android.view.View;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptTextButton;

/**
 * State event callback; the field {@code a} selects which owner type is handled.
 */
public final class z implements ly.img.android.pesdk.backend.model.d.a {
    public final int a;

    public z(int type) {
        this.a = type;
    }

    @Override
    public final void a(final ly.img.android.pesdk.backend.model.state.manager.a stateHandler, final Object owner, boolean eventFired) {
        if (a == 0) {
            final RoxLayerCombineOperation operation = (RoxLayerCombineOperation) owner;
            // Only these events mark the operation dirty; other events leave it untouched.
            if (stateHandler.a("EditorShowState.CANVAS_MODE") ||
                    stateHandler.a("HistoryState.HISTORY_CREATED") ||
                    stateHandler.a("LayerListSettings.LAYER_LIST") ||
                    stateHandler.a("LayerListSettings.PREVIEW_DIRTY") ||
                    stateHandler.a("TransformSettings.TRANSFORMATION")) {
                operation.flagAsDirty();
            }
            return;
        } else if (a == 1) {
            final MenuToolPanel menuToolPanel = (MenuToolPanel) owner;
            menuToolPanel.i();
            return;
        }
        // Any a other than 0 and 1 expects an AcceptTextButton owner.
        final AcceptTextButton acceptTextButton = (AcceptTextButton) owner;
        final LoadState loadState = stateHandler.c(LoadState.class);
        // INVISIBLE rather than GONE keeps the button's space in the layout when the source is
        // broken.
        acceptTextButton.setVisibility(loadState.h == LoadState.SourceType.BROKEN
                ? View.INVISIBLE
                : View.VISIBLE);
    }
}
