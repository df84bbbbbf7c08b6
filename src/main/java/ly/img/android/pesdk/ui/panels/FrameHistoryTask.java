/*
 * Thread task that fetches the current HistoryState from the stored listener when run and hands it
 * to the frame option panel's updateHistoryState.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class FrameHistoryTask
  extends ThreadUtils.ThreadTask
{
  public final FrameOptionToolPanel panel;
  public final StateEventListener stateEventListener;
  
  /**
   * Unlike the adjustment and brush history tasks, this constructor takes the listener first and
   * the panel second, so callers must pass arguments in that order.
   */
  public FrameHistoryTask(StateEventListener paramStateEventListener, FrameOptionToolPanel paramFrameOptionToolPanel)
  {
    panel = paramFrameOptionToolPanel;
    stateEventListener = paramStateEventListener;
  }
  
  @Override
  public final void run()
  {
    HistoryState localHistoryState = stateEventListener.getStateByClass(HistoryState.class);
    panel.updateHistoryState(localHistoryState);
  }
}
