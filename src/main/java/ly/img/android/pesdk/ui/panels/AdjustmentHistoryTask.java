/*
 * Thread task that, when run, fetches the current HistoryState through the stored listener and
 * hands it to the adjustment panel so the panel can refresh its option states.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class AdjustmentHistoryTask
  extends ThreadUtils.ThreadTask
{
  public final AdjustmentToolPanel panel;
  public final StateEventListener stateEventListener;
  
  public AdjustmentHistoryTask(AdjustmentToolPanel paramAdjustmentToolPanel, StateEventListener paramStateEventListener)
  {
    panel = paramAdjustmentToolPanel;
    stateEventListener = paramStateEventListener;
  }
  
  @Override
  public final void run()
  {
    // The state is looked up at run time, not at construction, so the panel sees the history as it
    // stands when the task executes.
    HistoryState localHistoryState = stateEventListener.getStateByClass(HistoryState.class);
    panel.updateOptionStates(localHistoryState);
  }
}
