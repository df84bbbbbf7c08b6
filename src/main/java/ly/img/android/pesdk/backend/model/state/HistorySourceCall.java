package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Mode 0 expects a HistoryState owner, mode 1 an AdjustmentToolPanel, and any other mode a
 * ColorViewHolder.
 */
public final class HistorySourceCall implements ly.img.android.pesdk.backend.model.d.a {
    public final int mode;

    public HistorySourceCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(ly.img.android.pesdk.backend.model.state.manager.a stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                HistoryState historyState = (HistoryState) owner;
                // Reacts only when LoadSettings.SOURCE fired, and posts the HistoryState work to
                // the main thread.
                if (stateEventListener.a("LoadSettings.SOURCE")) {
                    ThreadUtils.runOnMainThread(new n$a(historyState));
                }
            }
            return;
            case 1: {
                AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) owner;
                adjustmentToolPanel.g(stateEventListener.c(HistoryState.class));
            }
            return;
            default: {
                ColorViewHolder colorViewHolder = (ColorViewHolder) owner;
                colorViewHolder.onColorValueChanged();
            }
            
        }
    }
}
