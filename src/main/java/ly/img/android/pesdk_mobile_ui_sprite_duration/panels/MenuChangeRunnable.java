/*
 * Task that, when run, looks up the HistoryState through the listener it was given and hands that
 * state to the panel's onMenuChanged.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class MenuChangeRunnable extends ThreadUtils.ThreadTask {
  public final SpriteDurationToolPanel panel;
  public final StateEventListener stateEventListener;

  public MenuChangeRunnable(SpriteDurationToolPanel panel, StateEventListener stateEventListener) {
    super();
    this.panel = panel;
    this.stateEventListener = stateEventListener;
  }

  @Override
  public final void run() {
    // Looked up when the task runs, not when it is built.
    HistoryState historyState = stateEventListener.getStateByClass(HistoryState.class);
    panel.onMenuChanged(historyState);
  }
}
