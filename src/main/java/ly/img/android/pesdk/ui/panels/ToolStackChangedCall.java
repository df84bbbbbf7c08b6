/*
 * State call chosen by mode. Both branches act only when the boolean argument is false. In mode 0
 * it schedules the frame option panel's visibility listener, and in any other mode it attaches the
 * UiStateMenu's tools to a ToolContainer.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ToolContainer;

public final class ToolStackChangedCall
  implements CallProvider.StateCall
{
  public final int mode;
  
  public ToolStackChangedCall(int paramInt)
  {
    mode = paramInt;
  }
  
  @Override
  public final void invoke(StateEventListener paramStateEventListener, Object paramObject, boolean paramBoolean)
  {
    switch (mode)
    {
    default: 
      paramObject = (ToolContainer)paramObject;
      // When the flag is true, nothing happens at all, in this branch as in mode 0.
      if (!paramBoolean) {
        ((ToolContainer)paramObject).attachMenuTools(paramStateEventListener.getStateByClass(UiStateMenu.class));
      }
      break;
    case 0: 
      paramObject = (FrameOptionToolPanel)paramObject;
      if (!paramBoolean) {
        // This is the same call that FrameRegisterTask makes, so a tool-stack change re-runs the
        // frame panel's visibility check.
        paramStateEventListener.scheduleEvent(30, paramObject, FrameOptionToolPanel.visibilityListener);
      }
      break;
    }
  }
}
