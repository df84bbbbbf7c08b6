/*
 * Turns a tool stack change into a visibility update that is not run here: invoke hands the
 * calling MenuToolPanel and MenuToolCalls.visibilityCall to the observer's scheduleEvent.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolCalls;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The main menu's call (kind 1) when the tool stack changed: its view is shown only while it is
 * the current tool (checked a little later, once the stack has settled).
 */
public final class MenuToolToolStackCall implements StateCall {
    public final int kind;

    public MenuToolToolStackCall(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        // The cast requires a MenuToolPanel caller; any other object throws ClassCastException
        // before anything is scheduled.
        observer.scheduleEvent(30, (MenuToolPanel) caller, MenuToolCalls.visibilityCall);
    }
}
