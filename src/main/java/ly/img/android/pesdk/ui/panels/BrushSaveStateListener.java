/*
 * Callback that saves a brush panel's local state. It saves only while the active tool's panel
 * class is that panel's own class or ColorOptionBrushToolPanel.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public final class BrushSaveStateListener
  implements StateChecker.StateCallback
{
  @Override
  public final void onResult(StateEventListener paramStateEventListener, Object paramObject)
  {
    // The object must be a BrushToolPanel. Any other type fails here with a ClassCastException
    // before any state is read.
    AbstractToolPanel paramBrushToolPanel = (BrushToolPanel) paramObject;
    UiStateMenu localUiStateMenu = paramStateEventListener.getStateByClass(UiStateMenu.class);
    // Example: with some other tool active, both class comparisons differ and the method returns
    // without saving.
    if ((localUiStateMenu.getActiveToolData().getPanelClass() != paramBrushToolPanel.getClass()) && (localUiStateMenu.getActiveToolData().getPanelClass() != ColorOptionBrushToolPanel.class)) {
      return;
    }
    paramBrushToolPanel.saveLocalState();
  }
}
