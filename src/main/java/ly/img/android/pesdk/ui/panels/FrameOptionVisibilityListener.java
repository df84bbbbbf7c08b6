/*
 * Callback that shows the frame option panel's view while that panel is the active panel in
 * UiStateMenu and hides it otherwise.
 */
package ly.img.android.pesdk.ui.panels;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public final class FrameOptionVisibilityListener
  implements StateChecker.StateCallback
{
  @Override
  public final void onResult(StateEventListener paramStateEventListener, Object paramObject)
  {
    FrameOptionToolPanel paramFrameOptionToolPanel = (FrameOptionToolPanel) paramObject;
    UiStateMenu localUiStateMenu = paramStateEventListener.getStateByClass(UiStateMenu.class);
    View view = paramFrameOptionToolPanel.view;
    // If the panel has no view yet, there is nothing to show or hide, so the call does nothing.
    if (view != null)
    {
      int i;
      // 0 is View.VISIBLE and 4 is View.INVISIBLE. A panel that is not active is hidden but keeps
      // its layout space.
      if (localUiStateMenu.getActivePanel() == paramFrameOptionToolPanel) {
        i = 0;
      } else {
        i = 4;
      }
      view.setVisibility(i);
    }
  }
}
