/*
 * A thread task that fetches the current HistoryState from the state event listener and passes it
 * to the panel's updateHistoryOptions.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class StateUpdateRunnable extends ThreadUtils.ThreadTask {
  public final StateEventListener stateEventListener;
  public final TextDesignOptionToolPanel panel;

  public StateUpdateRunnable(StateEventListener stateEventListener, TextDesignOptionToolPanel panel) {
    this.panel = panel;
    this.stateEventListener = stateEventListener;
  }

  @Override
  public void run() {
    // The state is looked up on each run rather than at construction, so the panel gets the
    // history as it stands when the task executes.
    HistoryState state = stateEventListener.getStateByClass(HistoryState.class);
    panel.updateHistoryOptions(state);
  }
}
