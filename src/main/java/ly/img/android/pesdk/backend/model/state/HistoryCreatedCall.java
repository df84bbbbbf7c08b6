/*
 * A state call whose mode picks both the owner type and the reaction. Mode 0 resets a
 * HistoryState, and mode 1 refreshes an AdjustmentToolPanel's option states from the current
 * HistoryState. Any other mode tells a ColorViewHolder that its position changed.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

public final class HistoryCreatedCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int mode;

    public HistoryCreatedCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                HistoryState historyState = (HistoryState) owner;
                // Empties history level 0, sets its position back to 0 and drops the saved states
                // before HISTORY_CREATED is dispatched, so listeners see an empty history.
                historyState.historyLevels.get(0).clear();
                historyState.historyPositions.put(0, 0);
                historyState.savedStates.entries.clear();
                historyState.dispatchEvent("HistoryState.HISTORY_CREATED", false);
            }
            return;
            case 1: {
                AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) owner;
                adjustmentToolPanel.updateOptionStates(stateEventListener.getStateByClass(HistoryState.class));
            }
            return;
            default: {
                ColorViewHolder colorViewHolder = (ColorViewHolder) owner;
                colorViewHolder.onPositionChanged();
            }
            
        }
    }
}
