package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.operator.graphics.RoxFocusOperation;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;

public final class r implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public r(int mode) {
        this.a = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object object, boolean isInitial) {
        MenuToolPanel panel;
        switch(a){
            case 0:
                RoxFocusOperation operation = (RoxFocusOperation) object;
                operation.flagAsDirty();
                break;

            default:
                panel = (MenuToolPanel) object;
                if (!isInitial) {
                    stateEventListener.scheduleEvent(30, panel, ly.img.android.pesdk.ui.panels.MenuToolCalls.visibilityCall);
                }
                break;
        }
    }
}
