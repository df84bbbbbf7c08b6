/*
 * Callback that shows the legacy text design panel's quick option list while that panel is
 * UiStateMenu's active panel and hides it otherwise.
 */
package ly.img.android.pesdk.ui.panels;

import android.view.View;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public final class LegacyTextDesignVisibilityListener
  implements StateChecker.StateCallback
{
  @Override
  public final void onResult(StateEventListener paramStateEventListener, Object paramObject)
  {
    LegacyTextDesignOptionToolPanel paramLegacyTextDesignOptionToolPanel = (LegacyTextDesignOptionToolPanel) paramObject;
    UiStateMenu localUiStateMenu = paramStateEventListener.getStateByClass(UiStateMenu.class);
    // Only the quick option list is toggled. The rest of the panel's views are left as they are.
    View quickOptionList = paramLegacyTextDesignOptionToolPanel.quickOptionList;
    if (quickOptionList != null)
    {
      int i;
      // Identity comparison: 0 (View.VISIBLE) only when this exact panel instance is active,
      // otherwise 4 (View.INVISIBLE), which keeps the list's layout space.
      if (localUiStateMenu.getActivePanel() == paramLegacyTextDesignOptionToolPanel) {
        i = 0;
      } else {
        i = 4;
      }
      quickOptionList.setVisibility(i);
    }
  }
}
