/*
 * Thread task that, when run, reads the current HistoryState from the stored listener and passes
 * it to the brush panel's updateHistoryState.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class BrushHistoryTask
  extends ThreadUtils.ThreadTask
{
  public final BrushToolPanel panel;
  public final StateEventListener stateEventListener;
  
  public BrushHistoryTask(BrushToolPanel paramBrushToolPanel, StateEventListener paramStateEventListener)
  {
    panel = paramBrushToolPanel;
    stateEventListener = paramStateEventListener;
  }
  
  @Override
  public final void run()
  {
    // The lookup happens when the task runs, so undo or redo steps taken before then are already
    // reflected.
    HistoryState localHistoryState = stateEventListener.getStateByClass(HistoryState.class);
    panel.updateHistoryState(localHistoryState);
  }
}
