/*
 * Queued task that, when run, reads the HistoryState from the held StateEventListener and passes
 * it to the panel's onHistoryChanged.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class E$a extends ThreadUtils.b {
    public final TextOptionToolPanel val$a;
    public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener val$b;

    public E$a(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, TextOptionToolPanel panel) {
        this.val$a = panel;
        this.val$b = stateEventListener;
    }

    @Override
    public final void run() {
        // The state is looked up when the task runs, not when it is built, so the panel gets the
        // history as it is at that moment.
        HistoryState state = val$b.getStateByClass(HistoryState.class);
        val$a.onHistoryChanged(state);
    }
}
