package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;

public final class r implements ly.img.android.pesdk.backend.model.d.a {
    // Selects which branch of the switch below this instance runs.
    public final int a;

    public r(int mode) {
        this.a = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object object, boolean isInitial) {
        MenuToolPanel panel;
        switch(a){
            case 0:
                RoxFocusOperation operation = (RoxFocusOperation) object;
                operation.flagAsDirty();
                break;

            default:
                panel = (MenuToolPanel) object;
                if (!isInitial) {
                    stateEventListener.d(30, panel, ly.img.android.pesdk.ui.panels.o.a);
                }
                break;
        }
    }
}
