/*
 * Task that, on each run, fetches the current HistoryState from the event listener and hands it to
 * the panel's updateHistoryToggles. The toggles therefore reflect the state at run time, not
 * construction time.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerOptionHistoryUpdate extends ThreadUtils.ThreadTask {
    public final StickerOptionToolPanel panel;
    public final StateEventListener eventListener;

    public StickerOptionHistoryUpdate(StateEventListener eventListener, StickerOptionToolPanel panel) {
        this.panel = panel;
        this.eventListener = eventListener;
    }

    @Override
    public void run() {
        HistoryState historyState = eventListener.getStateByClass(HistoryState.class);
        panel.updateHistoryToggles(historyState);
    }
}
