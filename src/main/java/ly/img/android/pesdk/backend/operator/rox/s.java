/*
 * Runs one of three branches, chosen by mode. Mode 0 calls flagAsDirty on a RoxFocusOperation when
 * any of four FocusSettings events is enabled. Mode 1 refreshes a MenuToolPanel's items. Any other
 * value sets an AcceptButton's visibility from the source type in the listener's LoadState.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFocusOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;

import android.view.View;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;

public final class s implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    /**
     * Only 0 and 1 have their own branches; for example, 2 or -1 both select the AcceptButton
     * branch.
     */
    public s(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        AcceptButton button;
        switch(a){
            case 0:
                RoxOperation operation = (RoxFocusOperation) object;
                // A change to any one of radius, intensity, position or mode is enough to mark the
                // operation dirty.
                if (stateEventListener.isEnabled("FocusSettings.GRADIENT_RADIUS") || stateEventListener.isEnabled("FocusSettings.INTENSITY") || stateEventListener.isEnabled("FocusSettings.POSITION") || stateEventListener.isEnabled("FocusSettings.MODE")) {
                    operation.flagAsDirty();
                }
                break;

            case 1:
                MenuToolPanel panel = (MenuToolPanel) object;
                panel.refreshItems();
                break;

            default:
                button= (AcceptButton) object;
                LoadState stateHandler = stateEventListener.getStateByClass(LoadState.class);
                // A BROKEN source makes the button INVISIBLE, so it keeps its layout space; every
                // other source type makes it VISIBLE.
                button.setVisibility(stateHandler.getSourceType() == LoadState.SourceType.BROKEN ? View.INVISIBLE : View.VISIBLE);
                break;
        }
    }
}
