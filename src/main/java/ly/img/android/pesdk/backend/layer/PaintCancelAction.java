/*
 * Dispatches by mode: mode 0 passes the listener's current EditorShowState to a paint GL layer's
 * onTransformationChanged, and every other mode calls the editor activity's cancel handler.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;
import ly.img.android.pesdk.ui.activity.EditorActivity;

public final class PaintCancelAction implements CallProvider.StateCall {
  public final int mode;

  public PaintCancelAction(int i) {
    this.mode = i;
  }

  @Override
  public final void invoke(StateEventListener stateEventListener, Object obj, boolean z) {
    switch (this.mode) {
      case 0:
        ((PaintGlLayer) obj).onTransformationChanged(stateEventListener.getStateByClass(EditorShowState.class));
        return;
      // Any nonzero mode reaches this branch, so obj must then be an EditorActivity or the cast
      // throws ClassCastException.
      default:
        ((EditorActivity) obj).onCancelClicked();
        return;
    }
  }
}
