/*
 * Task that, when run, has the event listener schedule MenuToolCalls.visibilityCall for the stored
 * MenuToolPanel. That call then shows the panel view only while it is the active panel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class MenuToolAttachCall extends ThreadUtils.ThreadTask {
    public final StateEventListener eventListener;
    public final MenuToolPanel panel;

    public MenuToolAttachCall(StateEventListener eventListener, MenuToolPanel panel) {
        this.eventListener = eventListener;
        this.panel = panel;
    }

    @Override
    public void run() {
        eventListener.scheduleEvent(30, panel, MenuToolCalls.visibilityCall);
    }
}
