/*
 * Mode 0 applies the listener's current EditorShowState to a text GL layer; any other mode calls
 * the editor activity's showLoadingErrorDialogIfNecessary.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class TextLayerAction implements CallProvider.StateCall {
  public final int mode;

  public TextLayerAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        ((TextGlLayer) obj).applyShowState(stateEventListener.getStateByClass(EditorShowState.class));
        return;
      // Every mode other than 0 takes this branch, so obj must then be an EditorActivity.
      default:
        ((EditorActivity) obj).showLoadingErrorDialogIfNecessary();
        return;
    }
  }
}
