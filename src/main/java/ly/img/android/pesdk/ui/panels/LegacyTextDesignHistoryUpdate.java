/*
 * Task that, on each run, reads the current HistoryState from the event listener and passes it to
 * the panel's updateHistoryToggles. The toggles therefore reflect the state at run time, not
 * construction time.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class LegacyTextDesignHistoryUpdate extends ThreadUtils.ThreadTask {
    public final LegacyTextDesignOptionToolPanel panel;
    public final StateEventListener eventListener;

    public LegacyTextDesignHistoryUpdate(StateEventListener eventListener, LegacyTextDesignOptionToolPanel panel) {
        this.panel = panel;
        this.eventListener = eventListener;
    }

    @Override
    public void run() {
        HistoryState historyState = eventListener.getStateByClass(HistoryState.class);
        panel.updateHistoryToggles(historyState);
    }
}
