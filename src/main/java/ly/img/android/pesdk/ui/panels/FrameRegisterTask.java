/*
 * Thread task that, when run, schedules FrameOptionToolPanel's shared visibility listener for the
 * held panel through the stored state listener.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class FrameRegisterTask
  extends ThreadUtils.ThreadTask
{
  public final StateEventListener stateEventListener;
  public final FrameOptionToolPanel panel;
  
  public FrameRegisterTask(StateEventListener paramStateEventListener, FrameOptionToolPanel paramFrameOptionToolPanel)
  {
    stateEventListener = paramStateEventListener;
    panel = paramFrameOptionToolPanel;
  }
  
  @Override
  public final void run()
  {
    // This is the same scheduling step that ToolStackChangedCall performs in mode 0 when its flag
    // is false.
    stateEventListener.scheduleEvent(30, panel, FrameOptionToolPanel.visibilityListener);
  }
}
