/*
 * Queued task that, when run, has the held StateEventListener schedule an event for the held
 * TextOptionToolPanel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.utils.ThreadUtils;

public final class E$c extends ThreadUtils.b {
    public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener val$a;
    public final TextOptionToolPanel val$b;

    public E$c(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, TextOptionToolPanel panel) {
        this.val$a = stateEventListener;
        this.val$b = panel;
    }

    @Override
    public final void run() {
        // Passes the value 30, the panel and the shared static E.b instance through to
        // scheduleEvent unchanged.
        val$a.scheduleEvent(30, val$b, E.b);
    }
}
