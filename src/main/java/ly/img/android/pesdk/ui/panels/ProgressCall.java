/*
 * State call whose behaviour is chosen by a mode fixed at construction. Mode 0 treats the target
 * as a FrameOptionToolPanel and refreshes its options. Any other mode treats the target as a
 * ProgressView and posts update or reset tasks to the main thread, depending on which progress
 * events the listener reports as enabled.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ProgressViewResetTask;
import ly.img.android.pesdk.ui.widgets.ProgressViewUpdateTask;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class ProgressCall
  implements CallProvider.StateCall
{
  public final int mode;
  
  public ProgressCall(int paramInt)
  {
    mode = paramInt;
  }
  
  @Override
  public final void invoke(StateEventListener paramStateEventListener, Object paramObject, boolean paramBoolean)
  {
    switch (mode)
    {
    default: 
      paramObject = (ProgressView)paramObject;
      // Any of the four start or finish events posts one update task, not one per event.
      if ((paramStateEventListener.isEnabled("ProgressState.EXPORT_START")) || (paramStateEventListener.isEnabled("ProgressState.EXPORT_FINISH")) || (paramStateEventListener.isEnabled("ProgressState.LOADING_START")) || (paramStateEventListener.isEnabled("ProgressState.LOADING_FINISH"))) {
        ThreadUtils.runOnMainThread(new ProgressViewUpdateTask((ProgressView)paramObject, paramStateEventListener));
      }
      // Checked separately from the first condition, so when both hold, an update task and then a
      // reset task are both posted.
      if (paramStateEventListener.isEnabled("ProgressState.EXPORT_PROGRESS")) {
        ThreadUtils.runOnMainThread(new ProgressViewResetTask((ProgressView)paramObject, paramStateEventListener));
      }
      break;
    // Mode 0 updates synchronously on the calling thread, unlike the default branch, which posts
    // to the main thread.
    case 0: 
      ((FrameOptionToolPanel)paramObject).updateOptions();
    }
  }
}
