/*
 * Callback that saves a legacy text design panel's local state, but only while the active tool's
 * panel class is exactly that panel's class.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public final class LegacyTextDesignSaveListener
  implements StateChecker.StateCallback
{
  @Override
  public final void onResult(StateEventListener paramStateEventListener, Object paramObject)
  {
    AbstractToolPanel paramLegacyTextDesignOptionToolPanel = (LegacyTextDesignOptionToolPanel) paramObject;
    // An exact class match is required, so a subclass or any other active tool makes the method
    // return without saving.
    if (paramStateEventListener.getStateByClass(UiStateMenu.class).getActiveToolData().getPanelClass() != paramLegacyTextDesignOptionToolPanel.getClass()) {
      return;
    }
    paramLegacyTextDesignOptionToolPanel.saveLocalState();
  }
}
