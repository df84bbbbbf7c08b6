/*
 * State call whose target depends on the mode set at construction. Mode 0 refreshes a
 * FrameOptionToolPanel's options. Any other mode passes the listener's current ProgressState to a
 * ProgressView.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.ProgressView;

public final class ToolPanelUpdateCall
  implements CallProvider.StateCall
{
  public final int mode;
  
  public ToolPanelUpdateCall(int paramInt)
  {
    mode = paramInt;
  }
  
  @Override
  public final void invoke(StateEventListener paramStateEventListener, Object paramObject, boolean paramBoolean)
  {
    switch (mode)
    {
    // Runs directly on the calling thread, unlike ProgressCall's default branch, which posts its
    // work to the main thread.
    default: 
      ((ProgressView)paramObject).onProgressStateChanged(paramStateEventListener.getStateByClass(ProgressState.class));
      break;
    case 0: 
      ((FrameOptionToolPanel)paramObject).updateOptions();
      break;
    }
  }
}
