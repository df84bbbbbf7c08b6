/*
 * Handles video stop the same way the start call handles video start: invoke casts the caller to
 * MenuToolPanel and refreshes its items directly rather than scheduling it.
 */
package ly.img.android.pesdk.backend.operator.graphics;

import ly.img.android.pesdk.backend.model.CallProvider.StateCall;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The main menu's call (kind 1) when the video stopped: its items are bound again.
 */
public final class MenuToolVideoStopCall implements StateCall {
    public final int kind;

    public MenuToolVideoStopCall(int kind) {
        this.kind = kind;
    }

    /**
     * A caller that is not a MenuToolPanel fails the cast.
     */
    @Override
    public void invoke(StateEventListener observer, Object caller, boolean isInit) {
        ((MenuToolPanel) caller).refreshItems();
    }
}
