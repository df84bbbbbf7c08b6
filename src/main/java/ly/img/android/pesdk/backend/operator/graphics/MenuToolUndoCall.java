/*
 * Rebinds the main menu after an undo by casting the caller to MenuToolPanel and calling
 * refreshItems at once, without going through the observer's scheduling.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The main menu's call (kind 1) when a change was undone: its items are bound again.
 */
public final class MenuToolUndoCall implements StateCall {
    public final int kind;

    public MenuToolUndoCall(int kind) {
        this.kind = kind;
    }

    /**
     * Any caller other than a MenuToolPanel throws ClassCastException.
     */
    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        ((MenuToolPanel) caller).refreshItems();
    }
}
