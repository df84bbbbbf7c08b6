/*
 * A state call with three branches picked by mode. Mode 0 schedules a reset of a HistoryState
 * owner, and mode 1 updates an AdjustmentToolPanel's option states from the current HistoryState.
 * Any other mode tells a ColorViewHolder that its color value changed.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class HistorySourceCall implements ly.img.android.pesdk.backend.model.CallProvider.StateCall {
    public final int mode;

    public HistorySourceCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void invoke(ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateEventListener, Object owner, boolean isSync) {
        switch (mode) {
            case 0: {
                HistoryState historyState = (HistoryState) owner;
                // The reset is only requested while LoadSettings.SOURCE is enabled, and it is
                // handed to ThreadUtils.runOnMainThread instead of being run directly.
                if (stateEventListener.isEnabled("LoadSettings.SOURCE")) {
                    ThreadUtils.runOnMainThread(new LoadSettingsCallRegistry.HistoryStateResetTask(historyState));
                }
            }
            return;
            case 1: {
                AdjustmentToolPanel adjustmentToolPanel = (AdjustmentToolPanel) owner;
                adjustmentToolPanel.updateOptionStates(stateEventListener.getStateByClass(HistoryState.class));
            }
            return;
            default: {
                ColorViewHolder colorViewHolder = (ColorViewHolder) owner;
                colorViewHolder.onColorValueChanged();
            }
            
        }
    }
}
