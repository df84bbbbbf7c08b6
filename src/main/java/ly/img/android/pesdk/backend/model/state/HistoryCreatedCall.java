package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * Mode 0 expects a HistoryState owner, mode 1 an AdjustmentToolPanel, and any other mode a
 * ColorViewHolder.
 */
public final class HistoryCreatedCall implements ly.img.android.pesdk.backend.model.d.a {
    public final int mode;

    public HistoryCreatedCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                HistoryState historyState = (HistoryState) owner;
                // Clears the history at index 0 and sets its entry in r to 0 before
                // HISTORY_CREATED is announced, so listeners see empty history.
                historyState.s.get(0).clear();
                historyState.r.put(0, 0);
                historyState.u.a.clear();
                historyState.e("HistoryState.HISTORY_CREATED", false);
            }
            return;
            case 1: {
                AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) owner;
                adjustmentToolPanel.g(stateEventListener.c(HistoryState.class));
            }
            return;
            default: {
                ColorViewHolder colorViewHolder = (ColorViewHolder) owner;
                colorViewHolder.onPositionChanged();
            }
            
        }
    }
}
