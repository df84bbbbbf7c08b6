/*
 * Mode 0 calls flagAsDirty on a RoxFilterOperation. Any other mode acts only on an attached
 * LegacyTextDesignOptionToolPanel: it saves the panel's end state, then pushes the text design
 * tool onto the UiStateMenu obtained from the panel's state handler.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFilterOperation;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;

public final class l implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;
    public l(int mode) {
        this.a=mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        switch(a){
            case 0:
                RoxFilterOperation operation = (RoxFilterOperation) object;
                operation.flagAsDirty();
                break;

            default:
                AbstractToolPanel panel = (LegacyTextDesignOptionToolPanel) object;
                // A panel that is not attached is left untouched, so nothing is saved and no tool
                // is pushed.
                if (panel.isAttached()) {
                    // The end state is saved before the tool push, so it is recorded before the
                    // menu's tool stack changes.
                    panel.saveEndState();
                    panel.getStateHandler().getStateModel(UiStateMenu.class).pushTool("imgly_tool_text_design");
                }
                break;
        }
    }
}
