/*
 * StateCall that reads the current HistoryState from the event listener at call time and passes it
 * to the panel's updateHistoryOptions. It ignores conveyorState, and a target of any other type
 * fails the cast.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

/**
 * Passes the current {@link HistoryState} to a {@link TextDesignOptionToolPanel}.
 */
public final class TextDesignHistoryCall implements CallProvider.StateCall {
    @Override
    public void invoke(StateEventListener eventListener, Object obj, boolean conveyorState) {
        TextDesignOptionToolPanel panel = (TextDesignOptionToolPanel) obj;
        HistoryState historyState = eventListener.getStateByClass(HistoryState.class);
        panel.updateHistoryOptions(historyState);
    }
}
